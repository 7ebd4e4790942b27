/*
 * Builds an emoticon keyboard: a pager of emoticon grids, a row of page dots, and a tab bar with
 * five category tabs and a delete button. init() splits the five category arrays into 28-item
 * pages appended to one flat list, so each category owns a contiguous range of pager positions
 * bounded by the *EndPage offsets. Selecting a page maps its position back to a category,
 * highlights that tab, rebuilds the dots for that category and records the page as the category's
 * current one, so a tab click returns there. Emoticon taps and delete go to the
 * OnEmoticonClickListener.
 */
package com.galrarel.android.hotchat.lib.emoticon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.EmoticonInputPage;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.CarEmoticons;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.NatureEmoticons;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.ObjectEmoticons;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.PeopleEmoticons;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.PunctuationEmoticons;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.RecycleViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmoticonInputMethod extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private LinearLayout indicatorContainer;

    /**
     * Height handed to each EmoticonInputPage; stays 0 until setNewHeight runs, and createItemView
     * skips a value of 0.
     */
    private int pageHeight;

    private View[] tabViews;
    private int selectedTab;

    /**
     * Last position shown in each category, which is where that category's tab click jumps.
     * peoplePage starts at 0; init sets the others to their range starts.
     */
    private int peoplePage;
    private int naturePage;
    private int objectsPage;
    private int carsPage;
    private int punctuationPage;

    private int peoplePageCount;
    private int naturePageCount;
    private int objectsPageCount;
    private int carsPageCount;
    private int punctuationPageCount;

    /**
     * Exclusive end positions of the nature, objects and cars ranges; the people range ends at
     * peoplePageCount and punctuation runs to the last page.
     */
    private int natureEndPage;
    private int objectsEndPage;
    private int carsEndPage;

    private OnEmoticonClickListener emoticonClickListener;

    /**
     * Flat list of every page in category order; the adapter indexes into it by pager position.
     */
    private List<EmoticonItem[]> pages = new ArrayList<>();

    public EmoticonInputMethod(Context context) {
        super(context);
        init();
    }

    public EmoticonInputMethod(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Appends pages of at most 28 items and returns how many were added. For example, 60 items
     * give ceil(60/28) = 3 pages of 28, 28 and 4; an empty array adds none.
     */
    private int splitIntoPages(EmoticonItem[] items) {
        int countPerPage = 28;
        int pageCount = (int) Math.ceil(((double) items.length) / countPerPage);
        for (int i = 0; i < pageCount; i++) {
            int start = i * countPerPage;
            int end = start + countPerPage;
            if (end > items.length) {
                end = items.length;
            }
            pages.add(Arrays.copyOfRange(items, start, end));
        }
        return pageCount;
    }

    private void init() {
        setOrientation(VERTICAL);

        // These calls must stay in this order, because each category's range starts where the
        // previous count ends, matching the append order in pages. Example: 3 people pages and 2
        // nature pages give naturePage 3, natureEndPage 5 and objectsPage 5.
        peoplePageCount = splitIntoPages(PeopleEmoticons.ITEMS);
        naturePage = peoplePageCount;
        naturePageCount = splitIntoPages(NatureEmoticons.ITEMS);
        natureEndPage = peoplePageCount + naturePageCount;
        objectsPage = natureEndPage;
        objectsPageCount = splitIntoPages(ObjectEmoticons.ITEMS);
        objectsEndPage = natureEndPage + objectsPageCount;
        carsPage = objectsEndPage;
        carsPageCount = splitIntoPages(CarEmoticons.ITEMS);
        carsEndPage = objectsEndPage + carsPageCount;
        punctuationPage = carsEndPage;
        punctuationPageCount = splitIntoPages(PunctuationEmoticons.ITEMS);

        pager = new ViewPager(getContext());
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new EmoticonPagerAdapter());

        LinearLayout.LayoutParams pagerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        pagerParams.setMargins(0, 0, 0, ScreenUtils.dpToPx(10));
        // Weight 1 with zero height lets the pager take whatever height the dot row and the 40dp
        // tab bar leave.
        pagerParams.weight = 1;
        // addViewInLayout attaches the child without requesting a new layout pass, which suits
        // adding views during construction.
        addViewInLayout(pager, -1, pagerParams);

        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setOrientation(HORIZONTAL);
        indicatorContainer.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams indicatorContainerParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        indicatorContainerParam.setMargins(0, 0, 0, ScreenUtils.dpToPx(8));
        addViewInLayout(indicatorContainer, -1, indicatorContainerParam);

        View tabLayout = View.inflate(getContext(), R.layout.emoticons_indicator, null);
        addViewInLayout(tabLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(40)));

        // Tab indices 0 to 4 must match the category order above, as onPageSelected and the click
        // switch both rely on them.
        tabViews = new View[5];
        tabViews[0] = tabLayout.findViewById(R.id.emojis_tab_0_people);
        // Matches selectedTab's default of 0, since onPageSelected only changes tab selection when
        // the tab differs.
        tabViews[0].setSelected(true);
        tabViews[1] = tabLayout.findViewById(R.id.emojis_tab_1_nature);
        tabViews[2] = tabLayout.findViewById(R.id.emojis_tab_2_objects);
        tabViews[3] = tabLayout.findViewById(R.id.emojis_tab_3_cars);
        tabViews[4] = tabLayout.findViewById(R.id.emojis_tab_4_punctuation);

        for (int i = 0; i < tabViews.length; i++) {
            final int tab = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int page;
                    switch (tab) {
                        // default falls through to people; only 0 to 4 occur here.
                        default:
                        case 0:
                            page = peoplePage;
                            break;
                        case 1:
                            page = naturePage;
                            break;
                        case 2:
                            page = objectsPage;
                            break;
                        case 3:
                            page = carsPage;
                            break;
                        case 4:
                            page = punctuationPage;
                            break;
                    }
                    // Jumps to the last page seen in that category, not necessarily its first.
                    pager.setCurrentItem(page);
                }
            });
        }

        // Runs the selection logic for position 0 by hand so the dots exist before any swipe.
        onPageSelected(0);

        tabLayout.findViewById(R.id.emojis_tab_5_back).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards to whatever listener setOnEmoticonClickedListener stored, passing the
                // delete button as the view.
                emoticonClickListener.onDeleteClicked(view);
            }
        });
    }

    /**
     * Records position as its category's current page and works out its index within the category.
     * It then grows or shrinks the dot row to that category's page count before highlighting.
     * Example: with 3 people and 2 nature pages, position 4 gives selected 4 - 3 = 1 and npages 2,
     * so a row of 3 dots loses one.
     */
    private void updateIndicator(int position) {
        int selected;
        int npages = 0;
        if (position < peoplePageCount) {
            peoplePage = position;
            selected = position;
            npages = peoplePageCount;
        } else if (position < natureEndPage) {
            naturePage = position;
            selected = position - peoplePageCount;
            npages = naturePageCount;
        } else if (position < objectsEndPage) {
            objectsPage = position;
            selected = position - natureEndPage;
            npages = objectsPageCount;
        } else if (position < carsEndPage) {
            carsPage = position;
            selected = position - objectsEndPage;
            npages = carsPageCount;
        } else {
            punctuationPage = position;
            selected = position - carsEndPage;
            npages = punctuationPageCount;
        }

        int indicatorChildCount = indicatorContainer.getChildCount();
        if (indicatorChildCount == npages) {
            highlightDot(indicatorContainer, npages, selected);
        } else if (indicatorChildCount < npages) {
            addIndicatorDots(indicatorContainer, npages - indicatorChildCount);
            highlightDot(indicatorContainer, npages, selected);
        } else {
            removeDots(indicatorContainer, indicatorChildCount - npages);
            highlightDot(indicatorContainer, npages, selected);
        }
    }

    /**
     * Appends ndots blank 5dp image views with 5dp side margins; highlightDot supplies their look
     * as backgrounds.
     */
    private void addIndicatorDots(LinearLayout container, int ndots) {
        int size = ScreenUtils.dpToPx(5);
        for (int i = 0; i < ndots; i++) {
            LinearLayout.LayoutParams p = new LayoutParams(new ViewGroup.LayoutParams
                    (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            p.leftMargin = size;
            p.rightMargin = size;
            p.width = size;
            p.height = size;
            ImageView newview = new ImageView(getContext());
            container.addView(newview, p);
        }
    }

    private void highlightDot(LinearLayout container, int ndots, int selected) {
        int index = 0;
        while (index < ndots) {
            View view = container.getChildAt(index);
            // The post-increment compares selected with the current index before moving on, so
            // child i gets the focused circle exactly when i equals selected.
            view.setBackgroundResource(selected == index++ ? R.drawable
                    .emotion_focused_circle : R.drawable.emotion_circle);
        }
    }

    /**
     * Removes from the front each time; the dots are identical until highlightDot restyles them,
     * so which ones go does not matter.
     */
    private void removeDots(LinearLayout container, int ndots) {
        int index = 0;
        while (index < ndots) {
            container.removeViewAt(0);
            index++;
        }
    }

    /**
     * Unused pager callback; tab and dot state change only on page selection.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int tab;
        if (position < peoplePageCount) {
            tab = 0;
        } else if (position < natureEndPage) {
            tab = 1;
        } else if (position < objectsEndPage) {
            tab = 2;
        } else if (position < carsEndPage) {
            tab = 3;
        } else {
            tab = 4;
        }

        if (selectedTab != tab) {
            tabViews[selectedTab].setSelected(false);
            tabViews[tab].setSelected(true);
            selectedTab = tab;
        }

        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setNewHeight(int height) {
        // Takes the keyboard's total height, keeps 60dp aside, and gives the remainder to the
        // pages.
        pageHeight = height - ScreenUtils.dpToPx(60);
        // Only pages that already exist are updated here; pages created later get pageHeight in
        // createItemView.
        int count = pager.getChildCount();
        for (int i = 0; i < count; i++) {
            View page = pager.getChildAt(i);
            // Each pager child is the FrameLayout from createItemView, holding a single
            // EmoticonInputPage.
            if (page instanceof ViewGroup && ((ViewGroup) page).getChildCount() == 1) {
                View firstChild = ((ViewGroup) page).getChildAt(0);
                if (firstChild instanceof EmoticonInputPage) {
                    ((EmoticonInputPage) firstChild).setNewHeight(pageHeight);
                }
            }
        }
    }

    /**
     * Stores the listener for pages created later in createItemView and applies it to pages
     * already attached to the pager, using the same one-child wrapper check as setNewHeight.
     */
    public void setOnEmoticonClickedListener(OnEmoticonClickListener listener) {
        emoticonClickListener = listener;
        int count = pager.getChildCount();
        for (int i = 0; i < count; i++) {
            View page = pager.getChildAt(i);
            if (page instanceof ViewGroup && ((ViewGroup) page).getChildCount() == 1) {
                View firstChild = ((ViewGroup) page).getChildAt(0);
                if (firstChild instanceof EmoticonInputPage) {
                    ((EmoticonInputPage) firstChild).setOnEmoticonClickedListener(listener);
                }
            }
        }
    }

    /**
     * Pages are created once and then rebound by index; bindItemView relies on the wrapper layout
     * built in createItemView.
     */
    class EmoticonPagerAdapter extends RecycleViewPager {

        /**
         * Wraps each page in a centred FrameLayout; bindItemView and both setters expect exactly
         * that one-child wrapper.
         */
        @Override
        protected View createItemView() {
            EmoticonInputPage inputPage = new EmoticonInputPage(getContext());
            inputPage.setOnEmoticonClickedListener(emoticonClickListener);

            if (pageHeight > 0) {
                inputPage.setNewHeight(pageHeight);
            }
            FrameLayout layout = new FrameLayout(getContext());
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER;
            layout.addView(inputPage, p);
            return layout;
        }

        @Override
        protected void bindItemView(View page, int index) {
            ViewGroup layout = (ViewGroup) page;
            EmoticonInputPage view = (EmoticonInputPage) layout.getChildAt(0);
            view.setData(pages.get(index));
        }

        @Override
        public int getCount() {
            // Total across all five categories, as every category's pages sit in the one list.
            return pages.size();
        }
    }

    /**
     * Implemented by the host to receive emoticon taps from the pages and taps on the tab bar's
     * delete button.
     */
    public interface OnEmoticonClickListener {

        void onEmoticonClicked(EmoticonItem item);

        void onDeleteClicked(View view);

    }
}
