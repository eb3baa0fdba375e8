/*
 * Walks the related-goods picker through a failed first load, the four order tabs, paging,
 * collecting and searching, all against StubServer's goods list. Rows are read back through the
 * data bindings of the RecyclerView's view holders. Requests are recovered from the model's "List
 * params:" log lines, so queries and lastQuery show what was asked and ids shows what was drawn.
 * Answers arrive asynchronously, so the waits poll until the drawn ids, the refresh state or the
 * star image match.
 */
package com.valdelix.gxszxc.ui.shop;

import static com.valdelix.gxszxc.TestUtil.shows;
import static com.valdelix.gxszxc.TestUtil.offline;
import static com.valdelix.gxszxc.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.valdelix.gxszxc.AppTestRunner;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.databinding.RelatedCommodityAdapterBinding;
import com.valdelix.gxszxc.manager.PreferenceManager;
import com.valdelix.gxszxc.utils.AppUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import stubserver.StubServer;

/** The related-goods picker (its start, selection and result are in CreateVideoActivityTest). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RelatedCommodityActivityTest {

    /**
     * It is assigned inside the offline lambda, so it has to be a field; a local variable there
     * would have to be effectively final.
     */
    private RelatedCommodityActivity picker;
    private RecyclerView rows;

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedLoadThenOrdersPagingCollectAndSearch() {
        StubServer.start().reset();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getInstance().pushBoolean("is_first_in", false);
        PreferenceManager.getInstance().pushString("user_token", "token-li");
        x.Ext.init(app);
        AppUtils.getInstance().init(app);
        // Built while offline, so the first list request fails and the empty view shows.
        offline(() -> {
            picker = Robolectric.buildActivity(RelatedCommodityActivity.class).setup().get();
            waitFor("empty view", () -> picker.findViewById(R.id.related_commodity_empty_rl).isShown());
        });
        // The first request asks for page 1 of 10 with empty order and sort.
        assertEquals("page=1 page_size=10 order= sort=", lastQuery());
        assertEquals("暂无可关联的商品", ((TextView) picker.findViewById(R.id.related_commodity_empty_text)).getText().toString());
        assertEquals("关联商品", ((TextView) picker.findViewById(R.id.related_commodity_toolbar_title)).getText().toString());
        rows = picker.findViewById(R.id.related_commodity_recyclerview);

        // Each tab asks for page 1 again with its own order: sales here, date next, then price.
        // Each tap draws the goods in a different id order.
        tap(R.id.related_commodity_xl, "order=sale_num sort=", "4,2,1,3,5");
        assertFalse(picker.findViewById(R.id.related_commodity_empty_rl).isShown());
        assertEquals("百香果 3斤 ¥19.90", ((TextView) row(0).findViewById(R.id.item_related_commodity_name)).getText() + " "
                + ((TextView) row(0).findViewById(R.id.item_related_commodity_price)).getText());
        assertTrue(redTab(picker.findViewById(R.id.related_commodity_xl)) && !redTab(picker.findViewById(R.id.related_commodity_zhpx)));
        tap(R.id.related_commodity_sxsj, "order=date sort=", "5,3,1,2,4");
        // The price tab toggles. The first tap sorts ascending and shows the selected icon, and
        // the second tap sorts descending.
        tap(R.id.related_commodity_jg_ll, "order=discount_price sort=asc", "4,3,1,2,5");
        assertEquals(R.mipmap.icon_prize_selected, resId(picker.findViewById(R.id.related_commodity_jg_icon)));
        tap(R.id.related_commodity_jg_ll, "order=discount_price sort=desc", "5,2,1,3,4");
        assertTrue(redTab(((ViewGroup) picker.findViewById(R.id.related_commodity_jg_ll)).getChildAt(0))
                && !redTab(picker.findViewById(R.id.related_commodity_sxsj)) && !redTab(picker.findViewById(R.id.related_commodity_xl)));
        SmartRefreshLayout refresh = picker.findViewById(R.id.related_commodity_refresh_layout);
        refresh.autoLoadMore();
        // Load-more asks for page 2 with the same order and sort, and the drawn ids stay as they
        // were.
        waitFor("page 2", () -> lastQuery().startsWith("page=2 ") && refresh.getState() == RefreshState.None);
        assertEquals("page=2 page_size=10 order=discount_price sort=desc", lastQuery());
        assertEquals("5,2,1,3,4", ids());
        // a failed later page keeps the rows and stops the indicator
        offline(() -> {
            refresh.autoLoadMore();
            waitFor("failed page 3", () -> lastQuery().startsWith("page=3 ") && refresh.getState() == RefreshState.None);
        });
        assertFalse(picker.findViewById(R.id.related_commodity_empty_rl).isShown());
        assertEquals("5,2,1,3,4", ids());
        // The general tab empties order and sort and puts back the unselected price icon.
        tap(R.id.related_commodity_zhpx, "order= sort=", "1,2,3,4,5");
        assertEquals(R.mipmap.icon_prize_unselected, resId(picker.findViewById(R.id.related_commodity_jg_icon)));
        assertTrue(redTab(picker.findViewById(R.id.related_commodity_zhpx)));

        // the star collects, then uncollects with the collect id the server gave; a pull shows the server's state
        row(0).findViewById(R.id.item_related_commodity_collect).performClick();
        waitFor("collect", () -> shows(row(0).findViewById(R.id.item_related_commodity_collect), R.mipmap.connect_shop_star_pressed));
        row(0).findViewById(R.id.item_related_commodity_collect).performClick();
        waitFor("uncollect", () -> shows(row(0).findViewById(R.id.item_related_commodity_collect), R.mipmap.connect_shop_star));
        // a selected row's view taken for another item, as scrolling does, shows that item's state
        row(0).performClick();
        RelatedCommodityAdapterBinding first = binding(0);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        // Rebinding position 0's holder to item 1 must uncheck it, and rebinding it to item 0 must
        // check it again, so the selection follows the item rather than the view.
        adapter.bindViewHolder(rows.findViewHolderForAdapterPosition(0), 1);
        assertFalse(first.itemRelatedCommodityCheckbox.isChecked());
        adapter.bindViewHolder(rows.findViewHolderForAdapterPosition(0), 0);
        assertTrue(first.itemRelatedCommodityCheckbox.isChecked());
        // The object shown before the pull lets the wait tell when a new answer has been bound.
        Object shown = binding(0).getAdapterData();
        refresh.autoRefresh();
        waitFor("refresh", () -> refresh.getState() == RefreshState.None && !ids().equals("?") && binding(0).getAdapterData() != shown);
        // After the pull, the first item's is_collect is 0, the server's state after the
        // uncollect.
        assertEquals(0, binding(0).getAdapterData().getIs_collect());

        // the server refuses to uncollect once the user has logged out: the star stays
        row(1).findViewById(R.id.item_related_commodity_collect).performClick();
        waitFor("collect", () -> shows(row(1).findViewById(R.id.item_related_commodity_collect), R.mipmap.connect_shop_star_pressed));
        // An empty token is the logged-out state.
        PreferenceManager.getInstance().pushString("user_token", "");
        row(1).findViewById(R.id.item_related_commodity_collect).performClick();
        waitFor("uncollect refused", () -> "取消收藏失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(row(1).findViewById(R.id.item_related_commodity_collect), R.mipmap.connect_shop_star_pressed));

        int before = queries().size();
        ((EditText) picker.findViewById(R.id.related_commodity_search)).setText("柚");
        assertEquals(before + 1, queries().size());
        assertEquals("page=1 page_size=10 order= sort=", lastQuery());
    }

    /** Taps an order tab and waits for its page 1 to show the given goods ids. */
    private void tap(int tab, String query, String ids) {
        picker.findViewById(tab).performClick();
        assertEquals("page=1 page_size=10 " + query, lastQuery());
        waitFor(ids, () -> ids().equals(ids));
    }

    /** The goods ids of the rows as drawn, "?" while a row is not drawn yet. */
    private String ids() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for a position that has no laid-out
            // holder, hence "?".
            if (rows.findViewHolderForAdapterPosition(i) == null) return "?";
            s.append(i > 0 ? "," : "").append(binding(i).getAdapterData().getGoods_id());
        }
        return s.toString();
    }

    private RelatedCommodityAdapterBinding binding(int position) {
        // The row's binding holds the item it shows, which getAdapterData returns.
        return DataBindingUtil.getBinding(row(position));
    }

    private View row(int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int resId(ImageView image) {
        // getCreatedFromResId gives the resource id the drawable was loaded from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private boolean redTab(View tab) {
        // A selected tab shows its text in the price red color.
        return ((TextView) tab).getCurrentTextColor() == picker.getColor(R.color.binding_price_red);
    }

    /** The goods-list requests the screen made, as its model logs them. */
    private static List<String> queries() {
        return ShadowLog.getLogsForTag("RelatedCommodityModel").stream().map(l -> l.msg).filter(m -> m.contains("List params:"))
                .map(m -> m.replaceAll(".*sso_token=\\*\\*\\* ", "").trim()).collect(Collectors.toList());
    }

    private static String lastQuery() {
        List<String> q = queries();
        // Returns an empty string until a request has been logged.
        return q.isEmpty() ? "" : q.get(q.size() - 1);
    }
}
