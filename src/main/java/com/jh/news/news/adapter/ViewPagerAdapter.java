/*
 * Supplies ViewPager pages from a pool of views: each page is either a freed view taken back from
 * the pool or a new one inflated from the layout id given to setViewId. An optional
 * ILoadProNextPartInfo then fills that view for its position. The page count is parts.size(), and
 * the contents of parts are not read here. destroyItem clears images on atlas pages, detaches the
 * view and returns it to the pool. tmpViews tracks the pages that are live, and resetData clears
 * it so the next notifyDataSetChanged makes the pager recreate every page. State saving is a
 * no-op.
 */
package com.jh.news.news.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.jh.news.R;
import com.jh.news.imageandtest.view.AtlasScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private int viewId;
    private List parts;
    /**
     * Detached pages waiting for reuse. The contains check in destroyItem keeps a view from being
     * pooled twice.
     */
    private List<View> recycleViews = new ArrayList<View>();
    /**
     * Maps each position to the page last created for it, until destroyItem. getItemPosition
     * treats pages absent from this map as gone, so after resetData all pages are recreated on the
     * next notifyDataSetChanged.
     */
    private HashMap<Integer, View> tmpViews = new HashMap<>();
    private ILoadProNextPartInfo loadInfo;
    private Context context;
    private AtlasScrollView scrollView;

    public ILoadProNextPartInfo getLoadInfo() {
        return loadInfo;
    }

    public void setLoadInfo(ILoadProNextPartInfo loadInfo) {
        this.loadInfo = loadInfo;
    }

    public ViewPagerAdapter(List parts) {
        this.parts = parts;
    }

    public ViewPagerAdapter(List parts, Context context) {
        this.parts = parts;
        this.context = context;
    }

    public void setParts(List parts) {
        this.parts = parts;
    }

    public void destroyItem(View container, int position, Object object) {

        try {
            View view = (View) object;
            if(view instanceof AtlasScrollView){
                // The scroll view is looked up and its images cleared only for AtlasScrollView
                // pages; other pages skip this step.
                scrollView = (AtlasScrollView) view.findViewById(R.id.home_main_pager_newslistview);
            }else{
                scrollView = null;
            }

            if(scrollView != null){
                scrollView.clearImage();
            }

            ((ViewPager) container).removeView(view);
            // Dropping the entry makes getItemPosition report POSITION_NONE for this view from now
            // on.
            tmpViews.remove(position);
            // The freed view goes to the end of the pool, and getView takes views from the front,
            // so views are reused in the order they were freed.
            if (!recycleViews.contains(view)) {
                recycleViews.add(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getItemPosition(Object object) {
        // Live pages keep their positions; any other page is reported gone so the pager destroys
        // and recreates it.
        if (tmpViews.containsValue(object)) {
            return PagerAdapter.POSITION_UNCHANGED;
        }
        return PagerAdapter.POSITION_NONE;

    }

    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        return parts.size();
    }

    public View getView(int position) {
        return tmpViews.get(position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    public void resetData(ViewGroup container, int position) {
        tmpViews.clear();
    }

    public Object instantiateItem(View container, int position) {
        View view = null;
        try {
            // The one-argument constructor has no context: pages are inflated with the pager's.
            if (context == null) {
                context = container.getContext();
            }
            // The no-argument getView draws from the pool, unlike getView(int), which looks up a
            // live page.
            view = getView();
            tmpViews.put(position, view);
            if (loadInfo != null) {
                // loadPart is called before the view is attached, so it fills the page for this
                // position while it is still detached.
                loadInfo.loadPart(position, view);
            }
            if (view != null) {
                try {
                    ((ViewPager) container).addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setViewId(int id) {
        this.viewId = id;
    }

    public View getView() {
        View view;
        if (recycleViews.size() > 0) {
            view = recycleViews.remove(0);
        } else {
            // Requires setViewId; instantiateItem supplies the context if the constructor did not.
            view = View.inflate(context, viewId, null);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface ILoadProNextPartInfo {
        public void loadPart(int position, View view);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * Returning null means the pager keeps no adapter state across configuration changes, and
     * restoreState ignores whatever it is given.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    public void startUpdate(View container) {

    }
}
