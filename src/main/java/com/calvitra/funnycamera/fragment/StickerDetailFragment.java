/*
 * Shows a grid of sticker URLs passed in through the fragment arguments and hands the tapped one
 * back to the hosting LocalTiezhiActivity. onCreateView reads the list and wires the back button
 * to the activity's hideStickerDetail. It then fills the grid through StickerDetailOnlineAdapter.
 * On a tap, onItemClick first stores the whole list in AppConst.sticker_urlList and then passes
 * the chosen URL to activity.stickerBack.
 */
package com.calvitra.funnycamera.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.activity.LocalTiezhiActivity;
import com.calvitra.funnycamera.adapter.StickerDetailOnlineAdapter;
import com.calvitra.funnycamera.utils.AppConst;

import java.util.List;

public class StickerDetailFragment extends Fragment implements AdapterView.OnItemClickListener{
    private Context context;
    private Button tiezhi_back;
    private GridView sticker_grid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=getActivity();
        View view=inflater.inflate(R.layout.fragment_sticker_detail,null);
        // The cast ties this fragment to LocalTiezhiActivity, so any other host activity fails
        // here with a ClassCastException.
        activity=(LocalTiezhiActivity) getActivity();
        Bundle bundle=getArguments();
        // getArguments returns null when no arguments were set, so the fragment must be created
        // with a bundle holding the list under AppConst.stickerList.
        urlList=(List<String>) bundle.get(AppConst.stickerList);

        tiezhi_back=(Button) view.findViewById(R.id.tiezhi_back);
        tiezhi_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideStickerDetail();
            }
        });
        // The font is loaded from assets again each time the view is created.
        Typeface customFont=Typeface.createFromAsset(context.getAssets(),"fonts/mw.ttf");
        tiezhi_back.setTypeface(customFont);
        sticker_grid=(GridView) view.findViewById(R.id.sticker_grid);
        sticker_grid.setOnItemClickListener(this);
        StickerDetailOnlineAdapter adapter=new StickerDetailOnlineAdapter(context,urlList);
        sticker_grid.setAdapter(adapter);
        return view;
    }

    private List<String> urlList;
    private LocalTiezhiActivity activity;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes urlList directly, which holds because the adapter was built from this
        // same list.
        AppConst.sticker_urlList=urlList;
        activity.stickerBack(urlList.get(position));
    }
}
