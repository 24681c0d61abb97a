/*
 * Shows the catalogue of online sticker sets. Tapping a set opens its download screen, and the
 * manage button opens the edit screen. When the network is available, the catalogue comes from
 * NewRemoteStickers.xml cached on disk. It is fetched again from AppConst.online_sticker_url when
 * that file is absent, or when its entry count differs from the online config value RemoteNum.
 * Each path fills datasMaps before creating the adapter, so the list has no adapter until a load
 * succeeds. A TIEZHI_DOWNLOADED broadcast from the other sticker screens makes the adapter redraw.
 */
package com.calvitra.funnycamera.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.AppConfig;
import com.calvitra.funnycamera.adapter.OnlineTiezhiAdapter;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.FileUtil;
import com.calvitra.funnycamera.utils.TextUtil;
import com.calvitra.funnycamera.utils.XmlHttpHelper;
import com.calvitra.funnycamera.utils.XmlUtil;
import com.melvalia.library.utils.NetworkUtil;
import com.melvalia.library.utils.ToastFactory;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * Desc:贴纸主界面
 */
public class StickerOnlineActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView onlinetiezhi_listview;
    private Context context;
    private Button btn_back;
    private Button manage;//管理按钮
    /**
     * Parsed catalogue entries, one map per sticker set. onItemClick indexes this list by the
     * tapped position, so it must be the same list the current adapter was built from.
     */
    private List<Map<String, String>> datasMaps;
    private OnlineTiezhiAdapter adapter;
    private List<String> urlList;
    private List<String> nameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);
        context = this;
        initView();
        initData();
        IntentFilter filter_tiezhi = new IntentFilter("com.calvitra.funnycamera.TIEZHI_DOWNLOADED");
        // Paired with the unregister call in onDestroy.
        context.registerReceiver(receiver_downloaded, filter_tiezhi);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(receiver_downloaded);
    }

    BroadcastReceiver receiver_downloaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.calvitra.funnycamera.TIEZHI_DOWNLOADED":
                    // the list may not be loaded yet (e.g. no network)
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private void initView() {
        onlinetiezhi_listview = (ListView) findViewById(R.id.onlinetiezhi_listview);
        onlinetiezhi_listview.setOnItemClickListener(this);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        manage = (Button) findViewById(R.id.manage);
        manage.setOnClickListener(this);

        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/mw.ttf");
        btn_back.setTypeface(customFont);
        manage.setTypeface(customFont);
    }

    private void initData() {
        // Starts as an empty list, which stays in place when offline or when a fetch reports an
        // error.
        datasMaps = new ArrayList<>();
        urlList = new ArrayList<>();
        nameList = new ArrayList<>();
        if (NetworkUtil.isAvailable(context)) {
            File saveFile = new File(AppConfig.tiezhiDownLoadpath, "NewRemoteStickers.xml");
            if (saveFile.exists()) {
                String xmldata = FileUtil.getFileUtil().readTxtFile(saveFile.getAbsolutePath());
                XmlUtil xmlUtil = new XmlUtil();
                datasMaps = xmlUtil.parseXMLWithPull(xmldata);
                String num = OnlineConfigAgent.getInstance().getConfigParams(context, "RemoteNum");
                int numCartoon = 0;
                // When RemoteNum is missing or fails TextUtil's check, numCartoon stays 0, so any
                // non-empty cache counts as stale and is fetched again. With RemoteNum "12" and 10
                // cached entries the list is also refetched; only 12 against 12 reuses the cache.
                if (TextUtil.isValidate(num)) {
                    numCartoon = Integer.parseInt(num);
                }
                Log.d("numCartoon===", numCartoon + "");
                if (numCartoon != datasMaps.size()) {
                    XmlHttpHelper xmlHttpHelper = new XmlHttpHelper(context);
                    xmlHttpHelper.get(AppConst.online_sticker_url, new XmlHttpHelper.OnXmlHttpListener() {
                        // An error leaves the adapter null and the list empty; nothing is shown to
                        // the user.
                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onSuccess(String xmlData) {
                            String xmlDownLoad_path = AppConfig.tiezhiDownLoadpath;
                            File saveFile = new File(xmlDownLoad_path, "NewRemoteStickers.xml");
                            // Overwrites the cache so the next visit compares RemoteNum against
                            // the fresh entry count. try-with-resources closes the stream. A
                            // failed write is only logged, and the response is still parsed from
                            // the string below, so the list appears anyway.
                            try (FileOutputStream outStream = new FileOutputStream(saveFile)) {
                                outStream.write(xmlData.getBytes());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            datasMaps = XmlUtil.getXmlUtil().parseXMLWithPull(xmlData);
                            adapter = new OnlineTiezhiAdapter(context, datasMaps);
                            onlinetiezhi_listview.setAdapter(adapter);
                        }
                    });
                } else {
                    adapter = new OnlineTiezhiAdapter(context, datasMaps);
                    onlinetiezhi_listview.setAdapter(adapter);
                }
            } else {
                // No cached file: fetch, then parse and show the response directly.
                XmlHttpHelper xmlHttpHelper = new XmlHttpHelper(context);
                xmlHttpHelper.get(AppConst.online_sticker_url, new XmlHttpHelper.OnXmlHttpListener() {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(String xmlData) {
                        datasMaps = XmlUtil.getXmlUtil().parseXMLWithPull(xmlData);
                        adapter = new OnlineTiezhiAdapter(context, datasMaps);
                        onlinetiezhi_listview.setAdapter(adapter);
                    }


                });
            }

        } else {
            // Offline: only a toast is shown, and no adapter is set.
            ToastFactory.showToast(context, R.string.request_fail);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.manage:
                // Opens the manager screen. Its drops and removes broadcast TIEZHI_DOWNLOADED,
                // which this screen's receiver also hears.
                Intent intent = new Intent(this, StickerEditActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, StickerOnlineDownLoadActivity.class);
        Bundle bundle = new Bundle();
        // The tapped entry's map travels under AppConst.sticker_downLoad_map. The download screen
        // reads it back as a HashMap and takes Prefix, Count and the Name fields from it.
        bundle.putSerializable(AppConst.sticker_downLoad_map, (Serializable) datasMaps.get(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
