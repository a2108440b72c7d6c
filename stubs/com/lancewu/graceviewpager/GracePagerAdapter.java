/*
 * Stand-in for GraceViewPager's adapter (not served): a page view per item, made by instantiateItemView
 * and filled by bindItemView (first is true the first time a view is filled, false when the data changes).
 */
package com.lancewu.graceviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class GracePagerAdapter<T> extends PagerAdapter {

    private final List<T> items;
    private final List<View> views = new ArrayList<>();

    public GracePagerAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract View instantiateItemView(ViewGroup container, T item, int position);

    protected abstract void bindItemView(View itemView, T item, int position, boolean first);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = instantiateItemView(container, items.get(position), position);
        view.setTag(position);
        bindItemView(view, items.get(position), position, true);
        container.addView(view);
        views.add(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        views.remove(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = (Integer) ((View) object).getTag();
        return position < items.size() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        for (View view : views) {
            int position = (Integer) view.getTag();
            if (position < items.size()) {
                bindItemView(view, items.get(position), position, false);
            }
        }
        super.notifyDataSetChanged();
    }
}
