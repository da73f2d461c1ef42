/*
 * Shows a pull-to-refresh paged list whose title comes from the "title" intent extra. A head
 * refresh reloads page 1 and a foot refresh asks for the next page. Both go through btnClick,
 * which completes the refresh indicator either way, clears rows only for page 1 and then appends
 * the new rows to AuthListAdapter.
 */
package cn.obsabex.jiaoyuhao.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.Auth;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

public class ActNearPerson extends ActBase implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.near_list;
    }

    @Override
    protected void initUI() {
        super.initUI();

        initList();
        mTitleBar.mSetTitle(getIntent().getStringExtra("title"));
    }

    private RefreshListView lv;
    private AuthListAdapter adapter;
    /**
     * The last page loaded. A head refresh resets it to 1, and a foot refresh asks for the page
     * after it, which becomes the last page once its answer arrives, so a failed page is asked again.
     */
    private int pager = 1;

    private void initList() {
        lv = (RefreshListView) findViewById(R.id.lv);
        lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onHeadRefresh() {
                final int pageNo = 1;
                pager = pageNo;
                btnClick(pageNo);
            }

            @Override
            public void onFootRefresh() {
                btnClick(pager + 1);
            }
        });
        // The adapter is built with the application context rather than the activity.
        adapter = new AuthListAdapter(App.getInstance().getApplicationContext());
        lv.setAdapter(adapter);
        lv.doPullRefreshing(500);
    }

    public void btnClick(final int pageNo) {
        // Whatever the response body is, a successful call appends twenty entries that all
        // reference one new Auth instance. Page 1 first clears the old rows and sets the adapter
        // on the list again.
        VolleyUtils.requestService(Request.Method.GET, "http://www.163.com", "", new ResultListenerImpl(this) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                lv.onRefreshComplete();
                pager = pageNo;
                if (pageNo == 1) {
                    adapter.clearListData();
                    lv.setAdapter(adapter);
                }
                List<Auth> items = new ArrayList<Auth>();
                Auth item = new Auth();
                for (int i = 0; i < 20; i++) {
                    items.add(item);
                }

                adapter.addListData(items);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError() {
                super.onError();
                // The refresh indicator is completed on failure too, so the list does not stay in
                // its refreshing state.
                lv.onRefreshComplete();
            }
        });
    }

    class AuthListAdapter extends ViewHolderListAdapter<Auth, ViewHolder> {

        public AuthListAdapter(Context context) {
            super(context);
        }

        @Override
        protected void findView(View convertView, ViewHolder holder, Auth item) {
        }

        @Override
        protected View getConvertView(Auth item, LayoutInflater mInflater) {
            return mInflater.inflate(R.layout.near_list_item, null);
        }

        @Override
        protected ViewHolder getHolder() {
            return new ViewHolder();
        }

        /**
         * Nothing is bound to the row views, so every row shows near_list_item as inflated.
         */
        @Override
        protected void refreshView(int position, Auth item, View convertView, ViewHolder holder) {
        }
    }

    class ViewHolder {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
