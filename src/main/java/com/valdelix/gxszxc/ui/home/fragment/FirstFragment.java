/*
 * Shows one menu page as a set of swipeable tabs, one SubFragment per entry in the page's
 * next_list, with a search icon that opens the web screen on the "search" route. The menu arrives
 * as a Parcelable argument. onViewCreated posts the tab build 50 ms later on the main thread. It
 * also registers a handler with MessageProxy under key 6, so other code can lock or unlock paging,
 * and onDestroy removes it from that key.
 */
package com.valdelix.gxszxc.ui.home.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.eventbus.EmptyMessage;
import com.valdelix.gxszxc.bean.net.MenuBean;
import com.valdelix.gxszxc.response.ConfigResponse;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.MessageProxy;
import com.valdelix.gxszxc.widget.H5Viewpage;
import com.valdelix.gxszxc.widget.tablayout.YwTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirstFragment extends BaseFragment {

    private final String tag = getClass().getSimpleName();

    /**
     * Cached root view, so returning to this fragment reuses the inflated layout and its views
     * instead of inflating again.
     */
    private View mRootView;

    private ImageView mFragmentHwSearch;
    private H5Viewpage mFragmentHwViewpage;
    private YwTabLayout mFragmentHwTablayout;

    private List<Fragment> mSubFragments;
    private List<String> mSubTitle;
    /**
     * Tab index to select once the tabs exist. Only a value above 0 is applied, then it is reset
     * to 0.
     */
    private int mSelectPosition;

    /**
     * Main-looper handler that runs the delayed tab build on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stores the menu page under the "menu" key, which onViewCreated reads back with
     * getParcelable.
     */
    public static FirstFragment newInstance(MenuBean.DataBean.PagesBean menu) {
        FirstFragment fragment = new FirstFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("menu", menu);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up and wired only on the first call. Later calls return the same root.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_first, container, false);
            mFragmentHwTablayout = mRootView.findViewById(R.id.fragment_first_tablayout);
            mFragmentHwViewpage = mRootView.findViewById(R.id.fragment_first_viewpager);
            mFragmentHwSearch = mRootView.findViewById(R.id.fragment_first_search);
            mFragmentHwSearch.setOnClickListener(v -> {
                WebActivity.startWebActivity(getContext(), "search", false);
            });
            // Keeps one page on each side of the current one alive in the pager.
            mFragmentHwViewpage.setOffscreenPageLimit(1);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            MenuBean.DataBean.PagesBean menu = getArguments().getParcelable("menu");
            // The build runs 50 ms later rather than inline. initTabWithData checks for a null tab
            // layout, so a run after the view is gone does nothing.
            handler.postDelayed(() -> initTabWithData(menu), 50);
            initHandler();
        }
    }


    /**
     * Builds two parallel lists, fragments and titles, where index i of each comes from next_list
     * entry i, and the adapter reads both by position. It returns without touching the pager when
     * the view, the menu or its next_list is missing or empty. For example, three entries give
     * three SubFragments, three titles and getCount() 3.
     */
    private void initTabWithData(MenuBean.DataBean.PagesBean menusBean) {
        if (mFragmentHwTablayout != null) {
            if (menusBean == null) return;
            if (menusBean.getNext_list() == null || menusBean.getNext_list().size() <= 0)
                return;
            mSubFragments = new ArrayList<>();
            mSubTitle = new ArrayList<>();
            for (int i = 0; i < menusBean.getNext_list().size(); i++) {
                MenuBean.DataBean.PagesBean.NextListBean nextListBean = menusBean.getNext_list().get(i);
                mSubFragments.add(SubFragment.newInstance(nextListBean));
                mSubTitle.add(nextListBean.getName());
            }
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
            // state. The others stay started, so per-tab work tied to onResume runs just for the
            // shown tab.
            mFragmentHwViewpage.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @Override
                public Fragment getItem(int position) {
                    return mSubFragments.get(position);
                }

                @Override
                public int getCount() {
                    return mSubFragments.size();
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    super.destroyItem(container, position, object);
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return mSubTitle.get(position);
                }
            });
            // Links the tab layout to the pager so that tabs are created from getPageTitle and
            // selection stays in step both ways. This must follow setAdapter.
            mFragmentHwTablayout.setupWithViewPager(mFragmentHwViewpage);
            if (mSelectPosition > 0) {
                YwTabLayout.Tab tab = mFragmentHwTablayout.getTabAt(mSelectPosition);
                if (tab != null) {
                    tab.select();
                    mSelectPosition = 0;
                }
            }
        }
    }

    private MyHandler myHandler;

    /**
     * Static nested class, so it holds only the pager and no reference to the fragment.
     */
    private static class MyHandler extends Handler {

        private final H5Viewpage viewPager;

        public MyHandler(H5Viewpage page) {
            this.viewPager = page;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Acts only on what 6 with a non-null obj. The obj is unboxed as a Boolean, so any
            // other type sent under 6 would throw ClassCastException here.
            if (msg.what == 6 && msg.obj != null) {
                boolean isLocked = (boolean) msg.obj;
                viewPager.setLocked(isLocked);
            }
        }
    }

    private void initHandler() {
        myHandler = new MyHandler(mFragmentHwViewpage);
        MessageProxy.register(6, myHandler);
    }


    @Override
    public void setMenusBean(ConfigResponse.DataBean.MenusBean menusBean) {
    }

    @Override
    public void setTabSelectWithId(int tabId) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EmptyMessage emptyMessage) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same handler instance under key 6 that initHandler registered.
        MessageProxy.unregister(6, myHandler);
    }
}
