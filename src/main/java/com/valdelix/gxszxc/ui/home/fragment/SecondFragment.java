/*
 * Builds a row of tabs over a pager of web sub-pages from a menu page list, making one SubFragment
 * per entry and using the entry's name as its tab title. The list arrives through the fragment
 * arguments and is turned into tabs 50 ms after the view is created. A RefreshTabEvent fetches the
 * list again over HTTP, caches the raw JSON and rebuilds the tabs from the first data entry's
 * pages. A handler registered with MessageProxy under code 6 locks or unlocks paging. The root
 * view is inflated once and kept, so the view lookups, listeners and handler are set up only on
 * the first onCreateView.
 */
package com.valdelix.gxszxc.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.eventbus.RefreshTabEvent;
import com.valdelix.gxszxc.bean.net.MenuBean;
import com.valdelix.gxszxc.manager.OneKeyLoginManager;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.response.ConfigResponse;
import com.valdelix.gxszxc.ui.channel.ChannelDataActivity;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;
import com.valdelix.gxszxc.utils.MessageProxy;
import com.valdelix.gxszxc.widget.H5Viewpage;
import com.valdelix.gxszxc.widget.tablayout.YwTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SecondFragment extends BaseFragment {

    private View mRootView;
    private YwTabLayout mFragmentHkTablayout;
    private H5Viewpage mFragmentHkViewpage;
    private LinearLayout mFragmentHkSearch;
    private ImageView mFragmentHkChannel;
    private final String tag = getClass().getSimpleName();

    /**
     * The adapter holds these two list objects rather than copies, so clearing or filling them
     * changes what the adapter reports.
     */
    private final List<SubFragment> mSubFragments = new ArrayList<>();
    private final List<String> mSubTitle = new ArrayList<>();
    private PagerAdapter adapter;
    /**
     * The latest menu list, either from the arguments or from the last refresh; it is what the
     * channel screen receives.
     */
    private ArrayList<MenuBean.DataBean.PagesBean> menusBeans;

    private MyHandler handler;

    public static SecondFragment newInstance(ArrayList<MenuBean.DataBean.PagesBean> pagesBean) {
        SecondFragment fragment = new SecondFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("menu", pagesBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the kept root means the listeners, the handler registration and the offscreen
        // limit are applied only once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_second, container, false);
            mFragmentHkTablayout = mRootView.findViewById(R.id.fragment_second_tablayout);
            mFragmentHkViewpage = mRootView.findViewById(R.id.fragment_second_viewpager);
            mFragmentHkSearch = mRootView.findViewById(R.id.fragment_second_search);
            mFragmentHkChannel = mRootView.findViewById(R.id.fragment_second_channel);
            mFragmentHkSearch.setOnClickListener(view -> WebActivity.startWebActivity(getContext(), "search", false));
            mFragmentHkChannel.setOnClickListener(view -> {
                // A non-empty stored user token opens the channel screen with the current menu
                // list under request code 101; the activity starts it, so the activity receives
                // the result. With no token, OneKeyLoginManager is started with the login page
                // address.
                if (!TextUtils.isEmpty(PreferenceManager.getInstance().getString("user_token", ""))) {
                    Intent intent = new Intent(getActivity(), ChannelDataActivity.class);
                    intent.putExtra("channel_data", menusBeans);
                    requireActivity().startActivityForResult(intent, 101);
                } else {
                    OneKeyLoginManager.getInstance().init(getActivity(), "https://h5.portal.example/user/account/login");
                }
            });
            mFragmentHkViewpage.setOffscreenPageLimit(2);
            initHandler();
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // The arguments are kept in menusBeans as well, so the channel button passes the list
            // even before any refresh. handler is always set here because onCreateView runs first
            // and creates it.
            ArrayList<MenuBean.DataBean.PagesBean> list = menusBeans = getArguments().getParcelableArrayList("menu");
            handler.postDelayed(() -> initTabWithData(list), 50);
        }

    }

    private void initTabWithData(ArrayList<MenuBean.DataBean.PagesBean> result) {
        // Returns when no view has been built yet, so a late callback cannot touch a missing tab
        // layout.
        if (mFragmentHkTablayout == null) {
            return;
        }
        // A null or empty list keeps whatever tabs are already shown.
        if (result != null && result.size() > 0) {
            // a view made again for the kept root starts the tabs afresh
            mSubFragments.clear();
            mSubTitle.clear();
            for (int i = 0; i < result.size(); i++) {
                MenuBean.DataBean.PagesBean bean = result.get(i);
                mSubFragments.add(SubFragment.newInstance(bean));
                mSubTitle.add(bean.getName());
            }

            // Each build makes a new adapter over the shared lists, so setupWithViewPager rebinds
            // the tab titles to it.
            adapter = new PagerAdapter(getChildFragmentManager(), mSubFragments, mSubTitle);
            mFragmentHkViewpage.setAdapter(adapter);
            mFragmentHkTablayout.setupWithViewPager(mFragmentHkViewpage);
            // Opens on the second tab. For example, with pages A, B and C, page B is shown first.
            mFragmentHkViewpage.setCurrentItem(1);
        }
    }

    private void initHandler() {
        // The handler keeps only the pager, so messages sent under code 6 can switch its locking
        // from outside this fragment.
        handler = new MyHandler(mFragmentHkViewpage);
        MessageProxy.register(6, handler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made on the first onCreateView.
        MessageProxy.unregister(6, handler);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(RefreshTabEvent event) {
        loadMenuData();
    }

    private void loadMenuData() {
        RequestParams params = new RequestParams("https://api.portal.example/v2/page/menu_list");
        // The stored token goes with the request. An empty string is sent when no one is logged
        // in.
        params.addBodyParameter("sso_token", PreferenceManager.getInstance().getString("user_token", ""));
        StringBuilder builder = new StringBuilder();
        for (KeyValue value : params.getBodyParams()) {
            // the token is masked so it never reaches the log
            builder.append(value.key).append("=").append("sso_token".equals(value.key) ? "***" : value.value).append(" ");
        }
        LogUtil.i(tag, "logger-->loadMenuData url=" + params.getUri());
        LogUtil.i(tag, "logger-->loadMenuData params:" + builder.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(tag, "logger-->loadMenuData onSuccess!!! result=" + result);
                // The raw response is cached under "menu_data" before parsing.
                PreferenceManager.getInstance().pushString("menu_data", result);
                MenuBean menuBean = JsonUtil.fromJson(result, MenuBean.class);
                // Only the pages of the first data entry become tabs.
                menusBeans = (ArrayList<MenuBean.DataBean.PagesBean>) menuBean.getData().get(0).getPages();
                // The old adapter is told the shared lists are empty before initTabWithData fills
                // them again and sets a new adapter.
                mSubTitle.clear();
                mSubFragments.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                initTabWithData(menusBeans);
            }

            // Errors and cancellation are ignored, so the current tabs stay as they are.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void setMenusBean(ConfigResponse.DataBean.MenusBean menusBean) {

    }

    @Override
    public void setTabSelectWithId(int id) {

    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
     * state. getItem hands out the prebuilt SubFragment instances.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {

        private final List<SubFragment> fragments;
        private final List<String> titles;

        public PagerAdapter(@NonNull FragmentManager fm, List<SubFragment> fragments, List<String> titles) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
            this.titles = titles;
        }

        @NonNull
        @Override
        public SubFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Static, so it holds the pager only and not the fragment. Only messages with code 6 and a
     * non-null obj act, and that obj must be a Boolean.
     */
    private static class MyHandler extends Handler {
        private final H5Viewpage viewPager;

        public MyHandler(H5Viewpage viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 6 && msg.obj != null) {
                boolean isLocked = (boolean) msg.obj;
                viewPager.setLocked(isLocked);
            }
        }
    }
}
