/*
 * Builds a hidden settings panel for reading text: a typeface picker shown in a popup list, a bold
 * toggle, and seek bars for text size and line spacing. Each control writes its new value to
 * ReadSettings first and then calls the matching FontSettingListener method, so the listener reads
 * the updated setting. showPanel makes the panel visible; the close button, or any touch the
 * panel's children do not consume, hides it through hidePanel, which logs an analytics event and
 * reports the dismissal. applyTheme switches the panel between day and night colours, including
 * the text colour of the popup's font rows.
 */
package com.selravel.kjv.read.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.selravel.kjv.read.settings.ReadSettings;
import com.selravel.utils.AnalyticsTracker;
import com.selravel.utils.LanguageHelper;
import com.selravel.utils.TextMeasure;
import com.selravel.utils.display.DisplayUtils;

import kjv.offline.holy.bible.king.james.R;

public class FontSettingLayout extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    private PopupWindow mTypefacePopup;

    private TextView tvTypeface;

    /**
     * Each callback fires after the matching value is saved in ReadSettings; the size and spacing
     * callbacks can fire many times while a bar is dragged.
     */
    public interface FontSettingListener {

        void onStyleChanged();

        void onSizeChanged();

        void onSpacingChanged();

        void onTypefaceChanged();

        void onPanelDismissed();
    }

    /**
     * May be null; every callback site checks it first.
     */
    private FontSettingListener mListener;

    public FontSettingLayout(Context context) {
        this(context, null);
    }

    public FontSettingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // The panel starts hidden and appears only through showPanel.
        setVisibility(GONE);
    }

    private View bgLayout;
    private TextView tvSize;
    private TextView tvSpacing;
    private TextView tvSizeValue;
    private TextView tvSpacingValue;
    private ImageView styleButton;
    private ImageView closeButton;

    /**
     * Created in initViews, which runs in the constructor, so applyTheme can always set its
     * background.
     */
    private FrameLayout popupContent;
    private ImageView arrowDown;
    /**
     * Colour for the popup's font rows, set only by applyTheme.
     */
    private int textColor;


    private void initViews() {
        inflate(getContext(), R.layout.view_font_setting, this);

        bgLayout = findViewById(R.id.layout_bg);
        findViewById(R.id.layout_typeface).setOnClickListener(this);
        tvTypeface = findViewById(R.id.tv_typeface);
        arrowDown = findViewById(R.id.iv_arrow_down);
        tvSize = findViewById(R.id.tv_size);
        tvSpacing = findViewById(R.id.tv_spacing);
        tvSizeValue = findViewById(R.id.tv_size_value);
        tvSpacingValue = findViewById(R.id.tv_spacing_value);
        AppCompatSeekBar sizeBar = findViewById(R.id.sb_size);
        SeekBar spacingBar = findViewById(R.id.sb_spacing);

        // Having a click listener makes the background consume touches, so taps on the panel
        // itself do not reach onTouchEvent and close it.
        bgLayout.setOnClickListener(this);
        styleButton = findViewById(R.id.bt_style);
        styleButton.setOnClickListener(this);
        closeButton = findViewById(R.id.bt_close);
        closeButton.setOnClickListener(this);

        // Init views
        tvTypeface.setText(ReadSettings.getFontName());

        // The size bar maps progress p to 10 + p/2, so this inverts it: a stored 16.5 gives
        // progress 13.
        float textSize = ReadSettings.getTextSize();
        tvSizeValue.setText(String.format(LanguageHelper.getLocale(), "%.1f", textSize));
        sizeBar.setProgress((int) ((textSize - 10) * 2));
        float textSpace = ReadSettings.getTextSpace();
        tvSpacingValue.setText(String.format(LanguageHelper.getLocale(), "%.2f", textSpace));
        // Spacing maps progress p to 1 + p/100; rounding instead of truncating avoids float error,
        // since 1.15 could give 14.999 and become 14 instead of 15.
        spacingBar.setProgress(Math.round((textSpace - 1) * 100));

        // Listeners are attached after the saved values are set on the bars, so restoring them
        // neither writes them back nor fires callbacks.
        sizeBar.setOnSeekBarChangeListener(this);
        spacingBar.setOnSeekBarChangeListener(this);

        // The widest font name at 14 sp, plus 8 dp, sets the width of both the label and the popup
        // list, so the label does not resize when the font changes.
        float maxFontNameWidth = 0;
        for (String fontName : ReadSettings.fontNames) {
            float width = TextMeasure.measureTextWidth(fontName, DisplayUtils.spToPx(14));
            if (width > maxFontNameWidth) {
                maxFontNameWidth = width;
            }
        }
        maxFontNameWidth += DisplayUtils.dpToPx(8);
        tvTypeface.setWidth((int) maxFontNameWidth);

        // The popup is focusable and outside-touchable, so a touch outside it dismisses it.
        mTypefacePopup = new PopupWindow();
        popupContent = new FrameLayout(getContext());
        ListView typefaceListView = new ListView(getContext());
        typefaceListView.setVerticalScrollBarEnabled(false);
        typefaceListView.setSelector(android.R.color.transparent);
        typefaceListView.setDivider(null);
        FontAdapter adapter = new FontAdapter(getContext(), ReadSettings.fontNames);
        typefaceListView.setAdapter(adapter);
        typefaceListView.setOnItemClickListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) maxFontNameWidth, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.setMargins(DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4));
        popupContent.addView(typefaceListView, params);
        mTypefacePopup.setContentView(popupContent);
        mTypefacePopup.setOutsideTouchable(true);
        mTypefacePopup.setFocusable(true);
        mTypefacePopup.setWidth(LayoutParams.WRAP_CONTENT);
        mTypefacePopup.setHeight(LayoutParams.WRAP_CONTENT);
        // One row is built and measured with no constraints to find the popup height: rows are 32
        // dp each, so 4 font names give an offset of 128 dp in pixels.
        View itemView = adapter.getView(0, null, typefaceListView);
        itemView.measure(0, 0);
        mPopupYOffset = itemView.getMeasuredHeight() * adapter.getCount();
    }

    /**
     * Popup height, used by onClick to lift the popup above the typeface row.
     */
    private int mPopupYOffset;

    public void showPanel() {
        setVisibility(VISIBLE);
    }


    /**
     * 1 selects day colours and 0 night colours; any other value leaves the current colours
     * unchanged.
     */
    public void applyTheme(int theme) {
        switch (theme) {
            // day theme
            case 1:
                bgLayout.setBackgroundResource(R.drawable.shadow_card);
                tvTypeface.setTextColor(getResources().getColor(R.color.text_normal_color));
                popupContent.setBackgroundResource(R.drawable.shadow_card);
                textColor = getResources().getColor(R.color.text_normal_color);
                tvSize.setTextColor(getResources().getColor(R.color.text_light_color));
                tvSpacing.setTextColor(getResources().getColor(R.color.text_light_color));
                tvSizeValue.setTextColor(getResources().getColor(R.color.text_light_color));
                tvSpacingValue.setTextColor(getResources().getColor(R.color.text_light_color));
                arrowDown.setImageResource(R.drawable.ic_arrow_down);
                closeButton.setImageResource(R.drawable.ic_close_highlight);
                styleButton.setImageResource(R.drawable.ic_bold);
                break;
            // night theme
            case 0:
                bgLayout.setBackgroundResource(R.drawable.shadow_card_night);
                tvTypeface.setTextColor(getResources().getColor(R.color.text_normal_bright_color));
                popupContent.setBackgroundResource(R.drawable.shadow_card_night);
                textColor = getResources().getColor(R.color.text_normal_bright_color);
                tvSize.setTextColor(getResources().getColor(R.color.text_normal_bright_color));
                tvSpacing.setTextColor(getResources().getColor(R.color.text_normal_bright_color));
                tvSizeValue.setTextColor(getResources().getColor(R.color.text_normal_bright_color));
                tvSpacingValue.setTextColor(getResources().getColor(R.color.text_normal_bright_color));
                arrowDown.setImageResource(R.drawable.ic_arrow_down_white);
                closeButton.setImageResource(R.drawable.ic_close_hightlight_night);
                styleButton.setImageResource(R.drawable.ic_bold_white);
                break;
            default:
                break;
        }
    }

    public boolean isPanelVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Logs the analytics event on every hide, whether or not a setting changed, then notifies the
     * listener.
     */
    public void hidePanel() {
        setVisibility(GONE);
        AnalyticsTracker.logBibleFontChange();
        if (mListener != null){
            mListener.onPanelDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bg:
                break;
            case R.id.layout_typeface:
                // A y offset of minus the row height minus the popup height puts the popup's
                // bottom at the top of the typeface row, so the list opens upward; the isShowing
                // check prevents a second show.
                if(!mTypefacePopup.isShowing()){
                    mTypefacePopup.showAsDropDown(v, DisplayUtils.dpToPx(4),-v.getHeight()-mPopupYOffset,Gravity.TOP);
                }
                break;
            case R.id.bt_style:
                // Toggles only between BOLD and NORMAL; any other stored style is left as it is,
                // though the listener is still notified.
                int style = ReadSettings.getTextStyle();
                if (Typeface.BOLD == style) {
                    ReadSettings.setTextStyle(Typeface.NORMAL);
                } else if (Typeface.NORMAL == style) {
                    ReadSettings.setTextStyle(Typeface.BOLD);
                }
                if (mListener != null) {
                    mListener.onStyleChanged();
                }
                break;
            case R.id.bt_close:
                hidePanel();
                break;
            default:
                break;
        }
    }

    /**
     * Lists ReadSettings.fontNames in the popup, each row drawn in its own typeface.
     */
    private class FontAdapter extends BaseAdapter {


        private class FontItemHolder {
            TextView text;
        }

        private final Context context;
        private final String[] fontNames;

        FontAdapter(Context context, String[] fontNames) {
            this.context = context;
            this.fontNames = fontNames;
        }

        public String getFontName(int position) {
            return fontNames[position];
        }

        @Override
        public int getCount() {
            return fontNames.length;
        }

        @Override
        public Object getItem(int position) {
            return getFontName(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FontItemHolder holder;
            // A new row is a FrameLayout holding one centred 32 dp TextView at 14 sp, kept in the
            // row's tag so recycled rows reuse that TextView.
            if (convertView == null) {
                convertView = new FrameLayout(context);
                TextView text = new TextView(context);
                text.setHeight(DisplayUtils.dpToPx(32));
                text.setTextSize(14);
                text.setGravity(Gravity.CENTER);
                holder = new FontItemHolder();
                holder.text = text;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                ((FrameLayout) convertView).addView(text, params);
                convertView.setTag(holder);
            } else {
                holder = (FontItemHolder) convertView.getTag();
            }
            // Typeface and colour are set on every bind because rows are recycled; the row
            // position serves as the font index for loadTypeface.
            holder.text.setTypeface(ReadSettings.loadTypeface(context, position));
            holder.text.setTextColor(textColor);
            holder.text.setText(getFontName(position));
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is both the font index stored in ReadSettings and the index into
        // fontNames for the label.
        ReadSettings.setTypeFace(position);
        if(mTypefacePopup.isShowing()){
            mTypefacePopup.dismiss();
        }
        if (mListener != null) {
            mListener.onTypefaceChanged();
        }
        tvTypeface.setText(ReadSettings.fontNames[position]);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float value;
        switch (seekBar.getId()) {
            case R.id.sb_size:
                int size = seekBar.getProgress();
                value = 10 + size / 2.0f;
                ReadSettings.setTextSize(value);
                tvSizeValue.setText(String.format(LanguageHelper.getLocale(), "%.1f", value));
                if (mListener != null) {
                    mListener.onSizeChanged();
                }
                break;
            case R.id.sb_spacing:
                int spacing = seekBar.getProgress();
                value = 1 + spacing / 100.0f;
                ReadSettings.setTextSpace(value);
                tvSpacingValue.setText(String.format(LanguageHelper.getLocale(), "%.2f", value));
                if (mListener != null) {
                    mListener.onSpacingChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves and reports the final progress again when a drag ends, using the same formulas as
        // onProgressChanged.
        float value;
        switch (seekBar.getId()) {
            case R.id.sb_size:
                int size = seekBar.getProgress();
                value = 10 + size / 2.0f;
                ReadSettings.setTextSize(value);
                tvSizeValue.setText(String.format(LanguageHelper.getLocale(), "%.1f", value));
                if (mListener != null) {
                    mListener.onSizeChanged();
                }
                break;
            case R.id.sb_spacing:
                int spacing = seekBar.getProgress();
                value = 1 + spacing / 100.0f;
                ReadSettings.setTextSpace(value);
                tvSpacingValue.setText(String.format(LanguageHelper.getLocale(), "%.2f", value));
                if (mListener != null) {
                    mListener.onSpacingChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hidePanel();
        return false;
    }

    /**
     * Register a callback to be invoked when the font settings change or the panel is dismissed.
     *
     * @param listener The callback that will run. This value may be null.
     */
    public void setOnFontSettingChange(FontSettingListener listener) {
        this.mListener = listener;
    }

}
