/*
 * Bottom share sheet that lists share targets in a horizontal row and sends a tap to the matching
 * share action. The target list comes from the asset file local_data.json, parsed into
 * LocalDataBean items. Each item's name is shown as its text, and its resource name is resolved to
 * a mipmap drawable for the icon. On a tap, if an info_id was given, the share is first recorded
 * on the server and the optional Listener is told on success. The chosen action then runs with the
 * constructor's title, share URL and icon URL, and the sheet closes. Both the dialog and its
 * adapter hold the context weakly.
 */
package com.valdelix.gxszxc.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.LocalDataBean;
import com.valdelix.gxszxc.manager.WeiboManager;
import com.valdelix.gxszxc.manager.WxManager;
import com.valdelix.gxszxc.net.OkHttpUtil;
import com.valdelix.gxszxc.net.resp.BaseResp;
import com.valdelix.gxszxc.ui.dialog.base.BaseDialog;
import com.valdelix.gxszxc.utils.GlideUtil;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.PixelUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ShareDialog extends BaseDialog {

    private final String tag = getClass().getSimpleName();

    /**
     * Weak reference to the caller's context; every use in this class dereferences mRef.get()
     * directly.
     */
    private WeakReference<Context> mRef;
    private Button cancel;

    private String title;
    private String shareUrl;
    private String iconUrl;

    /**
     * Optional id; when it is null or empty, the record-share request is skipped, and listener is
     * then never called.
     */
    private String info_id;
    private RecyclerView recyclerView;

    private ShareAdapter adapter;
    /**
     * Called only after the record-share request succeeds, not when the share itself completes.
     */
    private Listener listener;

    public ShareDialog(Context context,String title,String shareUrl) {
        super(context);
        this.mRef = new WeakReference<>(context);

        this.title = title;
        this.shareUrl = shareUrl;
    }

    public ShareDialog(Context context,String title,String shareUrl,String iconUrl) {
        super(context);
        this.mRef = new WeakReference<>(context);

        this.title = title;
        this.shareUrl = shareUrl;
        this.iconUrl = iconUrl;
    }

    public ShareDialog(Context context,String title,String shareUrl,String iconUrl,String info_id) {
        super(context);
        this.mRef = new WeakReference<>(context);

        this.title = title;
        this.shareUrl = shareUrl;
        this.iconUrl = iconUrl;
        this.info_id = info_id;
    }

    public ShareDialog(Context context, String title, String shareUrl, String iconUrl, String info_id, Listener listener) {
        super(context);
        this.mRef = new WeakReference<>(context);

        this.title = title;
        this.shareUrl = shareUrl;
        this.iconUrl = iconUrl;
        this.info_id = info_id;
        this.listener = listener;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.share_recyclerview);
        // Horizontal list in normal order; the decoration adds the gaps between items, and getData
        // reads the asset synchronously on this thread.
        recyclerView.setLayoutManager(new LinearLayoutManager(mRef.get(), RecyclerView.HORIZONTAL,false));
        recyclerView.addItemDecoration(new MyItemDecoration(mRef.get()));

        adapter = new ShareAdapter(mRef.get(),getData());
        recyclerView.setAdapter(adapter);

        cancel = findViewById(R.id.share_cancel);
        cancel.setOnClickListener(view -> dismiss());
    }

    @Override
    public void handleLogic() {

    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = null;
        if (window != null) {
            params = window.getAttributes();

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Set after super.show(): a dimAmount of 0.3 dims the content behind to 30 percent,
            // and the sheet spans the full width at the bottom.
            params.dimAmount = 0.3f;

            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemViewHolder> {

        private WeakReference<Context> mRef;
        private LayoutInflater inflater;
        private List<LocalDataBean.DataBean> data;

        /**
         * The adapter keeps its own weak context for inflating rows and resolving icons; its click
         * handlers read info_id, listener, title and the URLs from the enclosing dialog.
         */
        public ShareAdapter(Context context, List<LocalDataBean.DataBean> data) {
            this.mRef = new WeakReference<>(context);

            this.inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.adapter_share, parent, false);

            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            LocalDataBean.DataBean bean = data.get(position);
            holder.text.setText(bean.getName());
            GlideUtil.load(mRef.get(),holder.icon, getResId(bean.getResourceName()));
            // The record request is sent without waiting, before the share switch and dismiss, so
            // its result arrives after the sheet has closed and only reaches listener.
            holder.itemView.setOnClickListener(view -> {
                //调用分享之后的接口。
                if (!TextUtils.isEmpty(info_id)) {
                    HashMap<String,String> map = new HashMap<>();
                    map.put("info_id", info_id);

                    OkHttpUtil.Companion.getInstance().post("https://api.example/v2/info/recordShare", map, BaseResp.class, new OkHttpUtil.RespCallBack<BaseResp>() {
                        @Override
                        public void onSuccess(BaseResp resp) {
                            if (listener != null) {
                                listener.onShare();
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }
                    });
                }

                // Matching is on the display name read from the JSON, so a name that matches no
                // case still dismisses the sheet without sharing; type 1 and 2 select the two
                // WxManager share methods.
                switch (bean.getName()) {
                    case "微信":
                        shareToWx(1);
                        break;
                    case "朋友圈":
                        shareToWx(2);
                        break;
                    case "微博":
                        shareToWeiBo();
                        break;
                    case  "复制链接":
                        saveToClipBoard(shareUrl);
                        break;
                }
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        /**
         * Looks up a mipmap by name in the app package; getIdentifier returns 0 when no such
         * resource exists.
         */
        private int getResId(String name) {
            return mRef.get().getResources().getIdentifier(name, "mipmap", mRef.get().getPackageName());
        }

        private void shareToWx(int type) {
            if (type == 1) {
                WxManager.getInstance().shareToWxFriend(shareUrl,title,iconUrl);
            } else {
                WxManager.getInstance().shareToCircle(shareUrl,title,iconUrl);
            }
        }

        private void shareToWeiBo() {
            WeiboManager.getInstance().shareToSina(title,"",shareUrl);
        }

        private void saveToClipBoard(String text) {
            ClipboardManager cmb = (ClipboardManager) mRef.get().getSystemService(Context.CLIPBOARD_SERVICE);

            // The clip label is a fixed string; only the text argument is copied.
            cmb.setPrimaryClip(ClipData.newPlainText("sina", text));

            Toast.makeText(mRef.get(),"已复制到剪贴板！",Toast.LENGTH_SHORT).show();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView icon;
            private TextView text;

            public ItemViewHolder(View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.share_icon);
                text = itemView.findViewById(R.id.share_txt);
            }
        }
    }

    private String readLocalData(Context context,String fileName) {
        // Reads the asset line by line and joins the lines without separators, which leaves JSON
        // intact; try-with-resources closes the reader.
        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(fileName)))) {
            String line="";
            StringBuilder result= new StringBuilder();
            while((line = bufReader.readLine()) != null)
                result.append(line);

            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<LocalDataBean.DataBean> getData() {
        String json = readLocalData(mRef.get(),"local_data.json");
        // The parsed data list becomes the adapter's backing list; getItemCount treats a null list
        // as empty.
        LocalDataBean localDataBean = JsonUtil.fromJson(json, LocalDataBean.class);

        return localDataBean.getData();
    }

    public interface Listener {
        void onShare();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_share;
    }

    private static class MyItemDecoration extends RecyclerView.ItemDecoration {

        private final Context context;

        public MyItemDecoration(Context context) {
            this.context = context;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Every item except the first gets a 40 dp left offset, converted to pixels, so there
            // are gaps between icons but none before the first.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = PixelUtil.dip2px(context,40);
            }
        }
    }
}
