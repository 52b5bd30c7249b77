/*
 * Outer list of the overview screen. Each entry of an ordered map from a title path to its items
 * becomes a row that shows the path as a title or breadcrumb above a nested five-column grid. One
 * blank footer row follows. The SectionListener supplies item labels and receives item selections
 * and breadcrumb clicks. updateLayer swaps in new content with a sideways slide animation. Only
 * the row at selectedSection highlights an item, the one at selectedItem.
 */
package com.selravel.kjv.search.overview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selravel.utils.display.DisplayUtils;

import java.util.LinkedHashMap;
import java.util.List;

import kjv.offline.holy.bible.king.james.R;

public class SectionAdapter extends RecyclerView.Adapter {
    /**
     * Keys are title paths in display order, which relies on LinkedHashMap insertion order; values
     * feed the nested grid. This is the caller's map instance, and updateLayer changes it in
     * place.
     */
    private final LinkedHashMap<List<String>,List> sections;
    private final SectionListener listener;
    private final Context context;
    /**
     * Row whose grid shows a highlighted item; selectedItem is that item's index within the row.
     */
    private int selectedSection;
    private int selectedItem;
    private final int TYPE_BOTTOM = 2;//底部添加一个空白View，防止最后一条数据不能完全展示

    SectionAdapter(Context context, LinkedHashMap<List<String>, List> sections, int selectedSection,int selectedItem, SectionListener listener) {
        this.context = context;
        this.sections = sections;
        this.listener = listener;
        this.selectedSection = selectedSection;
        this.selectedItem = selectedItem;
    }
    private int footerCount(){
        return 1;
    }
    /**
     * The argument must be a different map from the held one, because the held map is cleared
     * before copying. The layout animation is scheduled after notifyDataSetChanged so the rebound
     * rows animate in. Type 0 slides them in from the left and type 1 from the right.
     */
    public void updateLayer(int type, RecyclerView recyclerView, LinkedHashMap<List<String>, List> sections, int selectedSection,int selectedItem) {
        this.sections.clear();
        this.sections.putAll(sections);
        this.selectedSection = selectedSection;
        this.selectedItem= selectedItem;

        Animation animation = createAnimation(type);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        notifyDataSetChanged();
        recyclerView.setLayoutAnimation(controller);
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Slides rows horizontally by one parent width into place over 300 ms with deceleration. Any
     * other type returns an empty set, so the rows appear without moving.
     */
    private Animation createAnimation(int type) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(300);

        TranslateAnimation animation;
        switch (type) {
            case 0:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                break;
            case 1:
                animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                break;
            default:
                return animationSet;
        }

        animationSet.addAnimation(animation);
        return animationSet;
    }
    @Override
    public int getItemViewType(int position) {
        // Every position past the last section is the footer; all other rows use the default type
        // 0.
        if (footerCount()==1 && position>=sections.size()){
            return TYPE_BOTTOM;
        }
       return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_BOTTOM){
            View view=new TextView(context);
            return new HeaderViewHolder(view);
        }
        return new SectionViewHolder(View.inflate(context, R.layout.item_bible_overview, null));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SectionViewHolder) {
            //防止 You must supply a strong reference to each ItemDecoration. ItemDecoration instances for a given RecyclerView must be the same instance to function correctly. Find where this ItemDecoration was first applied to the RecyclerView and store the reference or ensure that you are modifying the list of ItemDecorations with the same instance in each call.
            SectionViewHolder viewHolder = (SectionViewHolder) holder;
            // A new five-column manager is set on each bind, matching the span of the decoration
            // below.
            GridLayoutManager glm = new GridLayoutManager(context, 5);

            RecyclerView.ItemDecoration firstItemDecoration = null;

            // This call throws when no decoration has been added, and the catch leaves null. Only
            // a fresh row gets a spacing decoration, so a recycled row never stacks a second one.
            try {
                firstItemDecoration = viewHolder.booksRecycler.getItemDecorationAt(0);
            } catch (Exception e) {

            }
            if (firstItemDecoration == null) {
                // Available width is the screen width minus the inner list's horizontal padding,
                // with 48 dp cells and 6 dp vertical spacing.
                GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(5,
                        DisplayUtils.dpToPx(6), DisplayUtils.screenWidth - viewHolder.booksRecycler.getPaddingStart()
                        - viewHolder.booksRecycler.getPaddingEnd(), DisplayUtils.dpToPx(48));

                viewHolder.booksRecycler.addItemDecoration(itemDecoration);
            }

            viewHolder.booksRecycler.setLayoutManager(glm);
            viewHolder.booksRecycler.setFocusable(false);
            // The row's path is the position-th key in insertion order; building the array walks
            // every key on each bind.
            final List section=(List) sections.keySet().toArray()[position];
            // A one-element path shows as a plain title. Longer paths show elements 1 and 2 as
            // crumbs, and each crumb reports its own index through onPathChanged.
            if (section.size() == 1) {
                viewHolder.title.setVisibility(View.VISIBLE);
                viewHolder.titleLayout.setVisibility(View.GONE);
                viewHolder.title.setText((String) section.get(0));
            } else {
                viewHolder.title.setVisibility(View.GONE);
                viewHolder.titleLayout.setVisibility(View.VISIBLE);
                viewHolder.title1.setText((String) section.get(1));
                viewHolder.titleLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPathChanged(1, section);
                    }
                });
                if (section.size() > 2) {
                    viewHolder.titleLayout2.setVisibility(View.VISIBLE);
                    viewHolder.title2.setText((String) section.get(2));
                    viewHolder.titleLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onPathChanged(2, section);
                        }
                    });
                } else {
                    viewHolder.titleLayout2.setVisibility(View.GONE);
                }
            }

            // The selected item is highlighted only inside the selected section; every other
            // section passes -1 so nothing is marked there.
            if (position == selectedSection) {
                viewHolder.booksRecycler.setAdapter(new BookAdapter(section, sections.get(section), selectedItem, position));
            } else {
                viewHolder.booksRecycler.setAdapter(new BookAdapter(section, sections.get(section), -1, position));
            }
        }else {
            // Footer row: a blank TextView with 8 dp of top padding.
            holder.itemView.setPadding(0, DisplayUtils.dpToPx(8), 0, 0);
        }

    }

    interface SectionListener {
        String getLabel(int position, Object item);

        void onSelect(int sectionIndex, int itemIndex, List<String> path, Object item);

        void onPathChanged(int titleIndex, List<String> path);
    }

    @Override
    public int getItemCount() {
        // Adds one extra row for the footer.
        return sections.size()+footerCount();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView booksRecycler;
        private TextView title;
        private TextView title1;
        private TextView title2;
        private View titleLayout;
        private View titleLayout1;
        private View titleLayout2;

        SectionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            titleLayout = itemView.findViewById(R.id.layout_title);
            titleLayout1 = itemView.findViewById(R.id.layout_title1);
            titleLayout2 = itemView.findViewById(R.id.layout_title2);
            title1 = itemView.findViewById(R.id.tv_title1);
            title2 = itemView.findViewById(R.id.tv_title2);

            booksRecycler = itemView.findViewById(R.id.rv_books);
        }
    }
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
    class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Items of one section. Labels come from the listener, so the items' type is up to it.
         */
        private List items;
        private final List sectionTitles;

        private final int sectionIndex;
        /**
         * Index to highlight, or -1 when this section is not the selected one.
         */
        private final int selectedItem;

        BookAdapter(List sectionTitles, List items, int selectedItem, int sectionIndex) {
            this.sectionTitles = sectionTitles;
            this.items = items;
            this.selectedItem = selectedItem;
            this.sectionIndex = sectionIndex;
        }

        private String getLabel(int position, Object item) {
            return listener.getLabel(position, item);
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookViewHolder(View.inflate(context, R.layout.item_bible_overview_book, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final BookViewHolder viewHolder = (BookViewHolder) holder;

            int res = R.drawable.circle_gray;
            // The selected item gets the green circle and bright text; every other item gets the
            // gray circle and normal text.
            if (selectedItem == position) {
                viewHolder.bookName.setTextColor(context.getResources().getColor(R.color.text_normal_bright_color));
                res = R.drawable.circle_green;
            } else {
                viewHolder.bookName.setTextColor(context.getResources().getColor(R.color.text_normal_color));
            }

            viewHolder.bookName.setBackgroundResource(res);
            viewHolder.bookName.setText(getLabel(position, items.get(position)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's adapter position at click time rather than the bound
                    // position, and passes the section path and item to onSelect.
                    listener.onSelect(sectionIndex, holder.getAdapterPosition(), sectionTitles, items.get(holder.getAdapterPosition()));
                }
            });
        }

        class BookViewHolder extends RecyclerView.ViewHolder {
            private TextView bookName;

            BookViewHolder(View itemView) {
                super(itemView);
                bookName = itemView.findViewById(R.id.tv_book);
            }
        }
    }
}
