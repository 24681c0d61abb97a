/*
 * Shows the online sticker sets described by AppConst.mapList, each row with a name and five
 * remote preview images, and opens TieZiImgActivity for a tapped set. onCreateView turns every
 * map's NameSC, Prefix and Count into parallel lists, all indexed by row position: a name, a
 * TiZiClassifyInfo and five image URLs. The adapter only reads these lists by that position. A
 * click passes the position and an "Online" marker in the intent, and stores the set's array size
 * in AppConst.tiezhiCount.
 */
package com.calvitra.funnycamera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.model.TiZiClassifyInfo;
import com.calvitra.funnycamera.utils.AppConst;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnlineTieZhiFragment extends Fragment implements  AdapterView.OnItemClickListener{
	private TiezhiListAdapter adapter;
	private Map<String, String> map;
	private List<Map<String, Object>> mData;
	private List<Map<String, String>> mapList;
	private List<String> imageUrls;
	private List<String> imageUrls1;
	private List<String> imageUrls2;
	private List<String> imageUrls3;
	private List<String> imageUrls4;

	private ListView add_onlinetiezhi_listview;
	DisplayImageOptions options;

	/**
	 * These two lists are static, so every instance of this fragment shares them. onCreateView
	 * replaces them with fresh lists each time a view is built.
	 */
	private static ArrayList<String> classifyNameStrs = null;
	private static ArrayList<TiZiClassifyInfo> classifyInfos = null;
	ArrayList<String> prefixList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		
		View view = inflater.inflate(R.layout.activity_add_onlinetiezhi, null);
		add_onlinetiezhi_listview = (ListView) view.findViewById(R.id.add_onlinetiezhi_listview);
		add_onlinetiezhi_listview.setOnItemClickListener(this);
		options = new DisplayImageOptions.Builder()
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成
		classifyNameStrs = new ArrayList<String>();
        classifyInfos = new ArrayList<TiZiClassifyInfo>();
        imageUrls = new ArrayList<String>();
        imageUrls1 = new ArrayList<String>();
        imageUrls2 = new ArrayList<String>();
        imageUrls3 = new ArrayList<String>();
        imageUrls4 = new ArrayList<String>();

		 // mapList is taken from AppConst as it is. Each entry needs a numeric "Count", because
		 // Integer.parseInt throws NumberFormatException on a missing or non-numeric value.
		 mapList=AppConst.mapList;
		 for (int i = 0; i < mapList.size(); i++) {
			 	Map<String, String> tempMap=mapList.get(i);
				// 表情中文名称
				classifyNameStrs.add(tempMap.get("NameSC"));
				// 名称、数量
				TiZiClassifyInfo tiziInfo = new TiZiClassifyInfo(getActivity(),tempMap.get("Prefix"),Integer.parseInt(tempMap.get("Count")));
				tiziInfo.setPrefix(tempMap.get("Prefix"));

				classifyInfos.add(tiziInfo);
				// Each URL is sticker_format + prefix + "/" + prefix + n + ".png". For a prefix
				// "cat", the cover and img1 both use cat/cat0.png, and img2 to img4 use cat1.png
				// to cat3.png.
				String url= AppConst.sticker_format + classifyInfos.get(i).getPrefix() + "/" + classifyInfos.get(i).getPrefix()+"0"+ ".png";
				String url1 = AppConst.sticker_format + classifyInfos.get(i).getPrefix() + "/" + classifyInfos.get(i).getPrefix()+"0"+ ".png";
				String url2= AppConst.sticker_format + classifyInfos.get(i).getPrefix() + "/" + classifyInfos.get(i).getPrefix()+"1"+ ".png";
				String url3= AppConst.sticker_format + classifyInfos.get(i).getPrefix() + "/" + classifyInfos.get(i).getPrefix()+"2"+ ".png";
				String url4= AppConst.sticker_format + classifyInfos.get(i).getPrefix() + "/" + classifyInfos.get(i).getPrefix()+"3"+ ".png";
				imageUrls.add(url);
				imageUrls1.add(url1);
				imageUrls2.add(url2);
				imageUrls3.add(url3);
				imageUrls4.add(url4);
		 }
		 // The adapter is built after every list is filled, so getCount and getView see one entry
		 // per mapList row.
		 adapter = new TiezhiListAdapter(getActivity());
		 add_onlinetiezhi_listview.setAdapter(adapter);
		return view;
	}




	class TiezhiListAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater mInflater;

		public TiezhiListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions are rejected with IllegalArgumentException rather than the
			// list's own IndexOutOfBoundsException.
			if (position < 0 || position >= imageUrls.size()) {
				throw new IllegalArgumentException(
						"position<0||position>=this.imageUrls.length");
			} else {
				return imageUrls.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The ViewHolder is stored as the row's tag so recycled rows skip findViewById. Every
			// bind still requests all five images again, with options that skip the memory cache
			// and keep files on disk.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_add_onlinetiezhi_item, null);
				holder.homeImg = (ImageView) convertView.findViewById(R.id.home_image);
				holder.img1 = (ImageView) convertView.findViewById(R.id.content_image1);
				holder.img2 = (ImageView) convertView.findViewById(R.id.content_image2);
				holder.img3 = (ImageView) convertView.findViewById(R.id.content_image3);
				holder.img4 = (ImageView) convertView.findViewById(R.id.content_image4);
				holder.triangle_normal = (ImageView) convertView.findViewById(R.id.triangle_imageview);
				holder.online_tiezhi_name = (TextView) convertView.findViewById(R.id.tiezhi_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.online_tiezhi_name.setText(classifyNameStrs.get(position));
			ImageLoader.getInstance().displayImage(imageUrls.get(position), holder.homeImg,options);
			ImageLoader.getInstance().displayImage(imageUrls1.get(position), holder.img1, options);
			ImageLoader.getInstance().displayImage(imageUrls2.get(position), holder.img2, options);
			ImageLoader.getInstance().displayImage(imageUrls3.get(position), holder.img3, options);
			ImageLoader.getInstance().displayImage(imageUrls4.get(position), holder.img4, options);
			return convertView;
		}



	}

	public final class ViewHolder {
		public ImageView homeImg;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public ImageView triangle_normal;
		public TextView online_tiezhi_name;
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent(getActivity(),
				TieZiImgActivity.class);

		intent.putExtra("index", position);
		// Written to the static AppConst field before the activity starts, taken from the
		// TiZiClassifyInfo built for this row in onCreateView.
		AppConst.tiezhiCount = classifyInfos.get(position).getArraySize();
		//添加一个新的类型
		intent.putExtra("localOrOnline", "Online");
		startActivity(intent);

		Log.d("MainActivity", ""+position);
	}

}
