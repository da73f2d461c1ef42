/*
 * Shows a pull-to-refresh list that pages with a counter. Pulling the header resets the counter to
 * page 1, pulling the footer asks for the next page, and both call getData; a successful call sets
 * the counter to its page. Whatever the GET returns, a successful call fills the adapter with 20
 * references to one locally built EntityDemo. Page 1 clears the list first; page 2 or later marks
 * the list as fully loaded. Rows use the person-item layout, and no data is bound to them.
 */
package cn.obsabex.jiaoyuhao.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.obsabex.adapter.ViewHolderListAdapter;
import cn.obsabex.entity.EntityDemo;
import cn.obsabex.jiaoyuhao.ActBase;
import cn.obsabex.jiaoyuhao.App;
import cn.obsabex.jiaoyuhao.R;
import cn.obsabex.volley.ResultListenerImpl;
import cn.obsabex.volley.VolleyUtils;
import cn.obsabex.widget.RefreshListView;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

/**
 *  邀请人员
 *
 */

public class ActSelectPerson extends ActBase {

    private DemoListAdapter adapter;//列表适配器
    private RefreshListView lv;//信息列表
    /**
     * Shared by both refresh callbacks; it starts at 1, and the header refresh resets it to 1.
     */
    private int pager = 1;//分页


    @Override
    protected int getLayoutId() {
        return R.layout.cf_select_person;
    }

    @Override
    protected void initUI() {
        super.initUI();
        lv = (RefreshListView) findViewById(R.id.lv);
        lv.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onHeadRefresh() {
                pager = 1;
                getData(pager);
            }
            @Override
            public void onFootRefresh() {
                getData(pager + 1);
            }
        });
        adapter = new DemoListAdapter(App.getInstance().getApplicationContext());
        lv.setAdapter(adapter);
        lv.doPullRefreshing(500);
    }


    public void getData(final int pageNo) {
        VolleyUtils.requestService(Request.Method.GET, "http://www.163.com", "",
                new ResultListenerImpl(this) {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // Stopped on both success and error so the refresh indicator never stays
                        // spinning.
                        lv.onRefreshComplete();
                        // Only a page that arrived moves the counter, so a failed one is asked for
                        // again.
                        pager = pageNo;
                        if (pageNo == 1) {
                            adapter.clearListData();
                            // A header refresh empties the adapter and reattaches it before the
                            // new rows go in.
                            lv.setAdapter(adapter);
                        }
                        List<EntityDemo>list = new ArrayList<EntityDemo>();
                        EntityDemo item = new EntityDemo();
                        item.setTitle("示例学园集团");
                        item.setContent(" 示例学园集团成立于2014年4月，公司前期投资一千万。公司是以教育为基础，软件设计开发为主，投资咨询管理为辅的股份制公司。公司是以教育为基础，软件设计开发为主，投资咨询管理为辅的股份制公司。公司是以教育为基础，软件设计开发为主，投资咨询管理为辅的股份制公司。公司是以教育为基础，软件设计开发为主，投资咨询管理为辅的股份制公司。公司是以教育为基础，软件设计开发为主，投资咨询管理为辅的股份制公司。公司是以教育为基础，软件设计开发为主，投资咨询管理为辅的股份制公司。");
                        // The response body is not read; the same item instance is added 20 times.
                        for(int i =0;i<20;i++){
                            list.add(item);
                        }
                        adapter.addListData(list);
                        adapter.notifyDataSetChanged();
                        // From the second page on, the list is flagged as fully loaded.
                        if (pageNo >= 2) {
                            lv.setLoadingAll(true);
                        }
                    }
                    @Override
                    public void onError() {
                        super.onError();
                        lv.onRefreshComplete();
                    }
                });
    }

    /**
     * Empty holder: findView and refreshView do nothing, so each row shows the layout as inflated.
     */
    class DemoViewHolder extends Object {}//存储复用的view

    /**
     * 示例列表适配器
     *
     */
    public class DemoListAdapter extends ViewHolderListAdapter<EntityDemo, DemoViewHolder> {
        public DemoListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getConvertView(EntityDemo item, LayoutInflater mInflater) {
            return mInflater.inflate(R.layout.cf_select_person_item, null);
        }

        @Override
        protected void findView(View convertView, DemoViewHolder holder, EntityDemo item) {

        }

        @Override
        protected void refreshView(int position, EntityDemo item, View convertView, DemoViewHolder holder) {
        }

        @Override
        protected DemoViewHolder getHolder() {
            return new DemoViewHolder();
        }

    }

}
