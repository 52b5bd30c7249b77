/*
 * Shows a five-star rating screen. The rating passed in the start extras pre-fills the stars and a
 * text label, tapping a star redraws both, and the send or back button closes the screen. initView
 * draws from the rating that initData stored, so it relies on initData having run first. starViews
 * and evaluationText exist only after initView.
 */
package com.selravel.rate.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravel.base.BaseActivity;
import com.selravel.utils.display.DisplayUtils;

import kjv.offline.holy.bible.king.james.R;

public class RatingActivity extends BaseActivity {

	private int rating;//用户评价
	private ImageView[] starViews;//五个评价星
	private TextView evaluationText;


	/**
	 * Fills every star whose index is at or below rating and empties the rest, so rating is
	 * zero-based: 0 fills only the first star, 4 fills all five, and a negative value empties them
	 * all.
	 */
	private void updateStars(int rating) {
		for (int i = 0; i < starViews.length; i++) {
			starViews[i].setImageDrawable(i <= rating ? getResources().getDrawable(R.drawable.rating_star_full)
					: getResources().getDrawable(R.drawable.rating_star_null));
		}
	}
	/**
	 * Maps the zero-based rating 0 to 4 onto labels from strongly dislike to strongly like. Any
	 * other value leaves the current text unchanged.
	 */
	private void updateEvaluationText(int rating) {
		switch (rating) {
			case 0:
				evaluationText.setText(R.string.rate_evaluation_strongly_dislike);
				break;
			case 1:
				evaluationText.setText(R.string.rate_evaluation_dislike);
				break;
			case 2:
				evaluationText.setText(R.string.rate_evaluation_neither);
				break;
			case 3:
				evaluationText.setText(R.string.rate_evaluation_like);
				break;
			case 4:
				evaluationText.setText(R.string.rate_evaluation_strongly_like);
				break;
			default:
				break;
		}

	}


	@Override
	public int getLayoutId() {
		return R.layout.activity_rating;
	}

	@Override
	public void initData(Bundle extras) {
		// Read under the key "size". A missing key yields 0, which fills one star and shows the
		// strongly-dislike label.
		rating = extras.getInt("size");
	}

	@Override
	public void initView(View mDecorView) {
		DisplayUtils.setStatusBarColor(this, R.color.green_80);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		ImageView back = findViewById(R.id.iv_left);
		back.setImageDrawable(getResources().getDrawable(R.drawable.ico_back_green));
		back.setOnClickListener(this);
		TextView title = findViewById(R.id.tv_content);
		title.setTextColor(getResources().getColor(R.color.title_bar));
		title.setText(R.string.rate_title);

		ImageView btnStar1 = findViewById(R.id.btn_star1);
		ImageView btnStar2 = findViewById(R.id.btn_star2);
		ImageView btnStar3 = findViewById(R.id.btn_star3);
		ImageView btnStar4 = findViewById(R.id.btn_star4);
		ImageView btnStar5 = findViewById(R.id.btn_star5);
		btnStar1.setOnClickListener(this);
		btnStar2.setOnClickListener(this);
		btnStar3.setOnClickListener(this);
		btnStar4.setOnClickListener(this);
		btnStar5.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		starViews = new ImageView[]{btnStar1, btnStar2, btnStar3, btnStar4, btnStar5};
		//按传入的评分设置星星
		updateStars(rating);

		//设置评价文字描述
		evaluationText = findViewById(R.id.tv_evaluation);
		updateEvaluationText(rating);

	}

	@Override
	public void onClick(View v) {
		// Each star button redraws with its own zero-based index and sets the matching label
		// directly, leaving the rating field as it was. Send and back both only close the screen.
		switch (v.getId()) {
			//star点击事件
			case R.id.btn_star1:
				updateStars(0);
				evaluationText.setText(R.string.rate_evaluation_strongly_dislike);
				break;
			case R.id.btn_star2:
				updateStars(1);
				evaluationText.setText(R.string.rate_evaluation_dislike);
				break;
			case R.id.btn_star3:
				updateStars(2);
				evaluationText.setText(R.string.rate_evaluation_neither);
				break;
			case R.id.btn_star4:
				updateStars(3);
				evaluationText.setText(R.string.rate_evaluation_like);
				break;
			case R.id.btn_star5:
				updateStars(4);
				evaluationText.setText(R.string.rate_evaluation_strongly_like);
				break;
			case R.id.btn_send:
			case R.id.iv_left:
				finish();
				break;
		}
	}


}
