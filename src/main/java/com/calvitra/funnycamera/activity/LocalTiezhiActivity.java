package com.calvitra.funnycamera.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitra.den.R;
import com.calvitra.funnycamera.DB.StickerDownloadDao;
import com.calvitra.funnycamera.fragment.StickerDetailFragment;
import com.calvitra.funnycamera.model.DB_StickerDownload;
import com.calvitra.funnycamera.model.TiZiClassifyInfo;
import com.calvitra.funnycamera.utils.AppConst;
import com.calvitra.funnycamera.utils.ArrayResource;
import com.calvitra.funnycamera.utils.ImageUtils;
import com.calvitra.funnycamera.utils.SharedPreferencesUtil;
import com.calvitra.funnycamera.utils.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalTiezhiActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private List<DB_StickerDownload> downLoadList;
	private Button btn_download;
	private Typeface customFont;
	private ListView add_tiezhi_listview;

	protected LocalTieZhiAdapter adapter;
	private FrameLayout frame_layout;

	private StickerDownloadDao stickerDownloadDao;
	private List<String> urlList;
	private StickerDetailFragment stickerDetailFragment;
	private FragmentTransaction stickerDetailTransaction;
	private Button tiezhi_back;

	// 表情分类信息
	private static ArrayList<TiZiClassifyInfo> classifyInfos = null;
	private List<Map<String, Object>> mData;
	private Map<String, String> prefixNameMap;
	protected List<Map<String, String>> mapList;
	/**
	 * Registered in onCreate only after the adapter is assigned, so the adapter it updates is set
	 * whenever this runs. Replacing the activity's own downLoadList as well keeps onItemClick
	 * indexing the same rows the adapter shows.
	 */
	BroadcastReceiver receiver_downloaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.calvitra.funnycamera.TIEZHI_DOWNLOADED":
				// The whole list is read again from the DAO rather than patched, and
				// setDownLoadList calls notifyDataSetChanged so the visible rows redraw.
				downLoadList = stickerDownloadDao.getDownloadList();

				adapter.setDownLoadList(downLoadList);
				// 当有贴纸下载完成时，要么从新设置adapter为download,
				// 或那种item设置为download
				break;

			default:
				break;
			}

		}
	};
	// 保存不重复的贴纸的前缀
	private List<String> prefixs;
	private Map<String, String> prefixCountMap;
	private List<Map<String, String>> tiezhiList;
	private SharedPreferencesUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reopens the detail view with the list kept in AppConst while the flag is still raised by
		// stickerBack. onResume lowers the flag, so this happens at most once per creation. The
		// transaction only commits here and targets R.id.frame_layout, which comes from the layout
		// set on the next line.
		if (AppConst.STICKER_MEMORY) {
			startStickerDetail((ArrayList<String>) AppConst.sticker_urlList);
		}
		setContentView(R.layout.activity_add_tiezhi);
		// 创建一个listview组
		add_tiezhi_listview = (ListView) this
				.findViewById(R.id.add_tiezhi_listview);
		add_tiezhi_listview.setOnItemClickListener(this);
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);

		classifyInfos = new ArrayList<TiZiClassifyInfo>();
		AppConst.currentClassIndex = -1;
		prefixs = new ArrayList<String>();
		classifyInfos = ArrayResource.getClassifyInfos(this);
		stickerDownloadDao = new StickerDownloadDao(this);
		downLoadList = stickerDownloadDao.getDownloadList();

		btn_download = (Button) findViewById(R.id.btn_download);
		// 从assets加载字体
		customFont = Typeface.createFromAsset(getAssets(), "fonts/mw.ttf");
		btn_download.setTypeface(customFont);
		btn_download.setOnClickListener(this);

		tiezhi_back = (Button) findViewById(R.id.tiezhi_back);
		tiezhi_back.setTypeface(customFont);
		tiezhi_back.setOnClickListener(new View.OnClickListener() {

			/*
			 * 点击返回主界面
			 */
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// RemoteNum is an online config value read through the Umeng agent. When TextUtil does not
		// accept it, numCartoon stays 0, and the size check below then passes for any parsed list.
		String RemoteNum = OnlineConfigAgent.getInstance().getConfigParams(
				this, "RemoteNum");
		int numCartoon = 0;
		if (TextUtil.isValidate(RemoteNum)) {
			numCartoon = Integer.parseInt(RemoteNum);
		}

		/** 客户端显示的贴纸总数 */

		tiezhiList = ImageUtils.parseXML(R.xml.remotestickers, this);

		prefixNameMap = new HashMap<String, String>();

		// The adapter and the receiver are set up only when the remote count does not exceed the
		// parsed list. For example, RemoteNum "12" with 10 parsed entries skips this block,
		// leaving the list without an adapter and no receiver registered, which is the case
		// onDestroy checks for.
		if (numCartoon <= tiezhiList.size()) {

			adapter = new LocalTieZhiAdapter(this, downLoadList);
			add_tiezhi_listview.setAdapter(adapter);
			IntentFilter intent_tiezhi = new IntentFilter(
					"com.calvitra.funnycamera.TIEZHI_DOWNLOADED");
			registerReceiver(receiver_downloaded, intent_tiezhi);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 只有创建了adapter时才注册了广播接收器
		if (adapter != null) {
			unregisterReceiver(receiver_downloaded);
		}
	}

	private static float returnValue;

	/**
	 * Divides at two decimals with ROUND_UP, which rounds away from zero, and stores the value in
	 * the static returnValue before formatting. 1572864 bytes gives 1.5, above 1, so the result is
	 * "1.5MB". Exactly 1048576 bytes gives 1.00, which is not above 1, so the result falls through
	 * to "1024.0KB". 1000 bytes gives 0.9765..., rounded up to "0.98KB".
	 */
	public static String bytes2kb(long bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		// 首先将取值设置大于1，如果大于1，返回大小**MB
		if (returnValue > 1)
			return returnValue + "MB";
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return returnValue + "KB";
	}

	private ArrayList<File> fileList;

	// 遍历文件夹的内容
	private void getAllFiles(File root) {

		// listFiles returns null for a path that is not a directory or on an I/O error, so that
		// branch ends quietly. Subdirectories are walked depth first, and only plain files are
		// collected.
		File[] files = root.listFiles();

		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				getAllFiles(f);
			} else {
				// 将遍历到的文件放到filelist中
				fileList.add(f);
				System.out.println(f);
			}
		}

	}

	/**
	 * 加载已下载贴纸和本地贴纸
	 */
	class LocalTieZhiAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater mInflater;
		private DisplayImageOptions options;
		/**
		 * The adapter keeps its own reference to the list, which setDownLoadList replaces.
		 * getCount, getItem and getView all read this copy.
		 */
		private List<DB_StickerDownload> downLoadList;

		public LocalTieZhiAdapter(Context context,
				List<DB_StickerDownload> downLoadList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			this.downLoadList = downLoadList;
			options = new DisplayImageOptions.Builder()
					// 不缓存到内存
					.cacheInMemory(false)
					// 加载开始默认的图片
					.showImageOnLoading(R.drawable.img_placeholder)
					// 加载到磁盘
					.cacheOnDisk(true)
					// 设置图片的解码类性
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			
			// Assigns the activity's sp field, so sp is set only when onCreate builds an adapter.
			sp = new SharedPreferencesUtil(LocalTiezhiActivity.this);
			
		}

		public List<DB_StickerDownload> getDownLoadList() {
			return downLoadList;
		}

		public void setDownLoadList(List<DB_StickerDownload> downLoadList) {
			this.downLoadList = downLoadList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return downLoadList.size();
		}

		@Override
		public Object getItem(int position) {
			return downLoadList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		
		/**
		 * Rows are recycled through the ViewHolder stored as the view's tag. Only a freshly
		 * inflated row has the custom font applied to its name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_add_tiezhi_item, null);

				holder.homeImg = (ImageView) convertView
						.findViewById(R.id.home_image);
				holder.img1 = (ImageView) convertView
						.findViewById(R.id.content_image1);
				holder.img2 = (ImageView) convertView
						.findViewById(R.id.content_image2);
				holder.img3 = (ImageView) convertView
						.findViewById(R.id.content_image3);
				holder.img4 = (ImageView) convertView
						.findViewById(R.id.content_image4);
				holder.triangle_normal = (ImageView) convertView
						.findViewById(R.id.triangle_imageview);

				holder.online_tiezhi_name = (TextView) convertView
						.findViewById(R.id.tiezhi_name);
				holder.online_tiezhi_name.setTypeface(customFont);
				holder.isDownLoad = (TextView) convertView
						.findViewById(R.id.isDownLoad);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.online_tiezhi_name.setText(downLoadList.get(position)
					.getSticker_name());

			// 为ImageView设置tag
			holder.homeImg.setTag("homeImg");
			holder.img1.setTag("img1");
			holder.img2.setTag("img2");
			holder.img3.setTag("img3");
			holder.img4.setTag("img4");
			// A downloaded set shows files[0] to files[3] as far as its folder holds them; a
			// missing folder shows none. The cover and the first thumbnail both show files[0].
			if (downLoadList.get(position).isDownload()) {
				File path = new File(downLoadList.get(position).getPath());
				File files[] = path.listFiles();
				if (files == null) {
					files = new File[0];
				}
				if (files.length > 0 && holder.homeImg.getTag() != null
						&& holder.homeImg.getTag().equals("homeImg")) {
					ImageLoader.getInstance().displayImage(
							"file://" + files[0].getPath(), holder.homeImg,
							options);
				}
				if (files.length > 0 && holder.img1.getTag() != null
						&& holder.img1.getTag().equals("img1")) {
					ImageLoader.getInstance().displayImage(
							"file://" + files[0].getPath(), holder.img1,
							options);
				}
				if (files.length > 1 && holder.img2.getTag() != null
						&& holder.img2.getTag().equals("img2")) {
					ImageLoader.getInstance().displayImage(
							"file://" + files[1].getPath(), holder.img2,
							options);
				}
				if (files.length > 2 && holder.img3.getTag() != null
						&& holder.img3.getTag().equals("img3")) {
					ImageLoader.getInstance().displayImage(
							"file://" + files[2].getPath(), holder.img3,
							options);
				}
				if (files.length > 3 && holder.img4.getTag() != null
						&& holder.img4.getTag().equals("img4")) {
					ImageLoader.getInstance().displayImage(
							"file://" + files[3].getPath(), holder.img4,
							options);
				}
			} else {
				// For a bundled set, getImgsInts resolves drawable ids from the set's name and
				// count. The cover shows ints[0] and the four thumbnails show ints[1] to ints[4],
				// so five entries are read. This differs from the downloaded branch, where the
				// cover and the first thumbnail share files[0].
				int[] ints = ImageUtils
						.getImgsInts(mContext, downLoadList.get(position).getName(),
								downLoadList.get(position).getCount());

				
					if (holder.homeImg.getTag() != null
							&& holder.homeImg.getTag().equals("homeImg")) {
						ImageLoader.getInstance().displayImage(
								"drawable://" + ints[0], holder.homeImg,
								options);
					}
					if (holder.img1.getTag() != null
							&& holder.img1.getTag().equals("img1")) {
						ImageLoader.getInstance().displayImage(
								"drawable://" + ints[1], holder.img1,
								options);
					}
					if (holder.img2.getTag() != null
							&& holder.img2.getTag().equals("img2")) {
						ImageLoader.getInstance().displayImage(
								"drawable://" + ints[2], holder.img2,
								options);
					}
					if (holder.img3.getTag() != null
							&& holder.img3.getTag().equals("img3")) {
						ImageLoader.getInstance().displayImage(
								"drawable://" + ints[3], holder.img3,
								options);
					}
					if (holder.img4.getTag() != null
							&& holder.img4.getTag().equals("img4")) {
						ImageLoader.getInstance().displayImage(
								"drawable://" + ints[4], holder.img4,
								options);
					}
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's views so getView can rebind a recycled row without calling findViewById again.
	 */
	public final class ViewHolder {
		public ImageView homeImg;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		public ImageView triangle_normal;
		public TextView online_tiezhi_name;
		public TextView isDownLoad;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_download:
			// Downloads made on that screen reach this list through the TIEZHI_DOWNLOADED
			// broadcast, since onResume does not reload the list.
			Intent intent = new Intent(this, StickerOnlineActivity.class);

			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lowers the flag after onCreate has read it, so a later recreation does not reopen the
		// detail view unless stickerBack raises the flag again.
		AppConst.STICKER_MEMORY = false;
	}

	/**
	 * 初始化 Fragment,也就是初始化view
	 * 
	 * @param urlList
	 */
	public void startStickerDetail(ArrayList<String> urlList) {
		// Each call creates and adds a new fragment. stickerDetailFragment keeps only the latest
		// one, and hideStickerDetail and onBackPressed act on it.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(AppConst.stickerList, urlList);

		stickerDetailFragment = new StickerDetailFragment();
		stickerDetailFragment.setArguments(bundle);
		stickerDetailTransaction = getFragmentManager().beginTransaction();
		stickerDetailTransaction.add(R.id.frame_layout, stickerDetailFragment)
				.commit();

	}

	/**
	 * event:点击返回键，隐藏，Fragment回到Item界面
	 */
	public void hideStickerDetail() {
		// Clears the state that onCreate would use to reopen the view. This expects
		// stickerDetailFragment to have been set by startStickerDetail.
		AppConst.STICKER_MEMORY = false;
		AppConst.sticker_urlList = null;
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.remove(stickerDetailFragment).commit();
	}

	/**
	 * 将获取到的Fragment传过来的值，再与主界面进行交互
	 * 
	 * @param img_path
	 */
	public void stickerBack(String img_path) {
		// Raising the flag makes the next creation of this activity reopen the detail view from
		// AppConst.sticker_urlList. The chosen path goes back to the caller under
		// AppConst.sticker_url with RESULT_OK.
		AppConst.STICKER_MEMORY = true;
		Intent intent = new Intent();
		intent.putExtra(AppConst.sticker_url, img_path);
		LocalTiezhiActivity.this.setResult(RESULT_OK, intent);
		LocalTiezhiActivity.this.finish();
	}

	/**
	 * Fragment回到Item界面
	 */
	@Override
	public void onBackPressed() {
		// stickerDetailFragment is not cleared when the fragment is removed, so isAdded is what
		// tells a shown fragment from one already taken off.
		if (stickerDetailFragment != null && stickerDetailFragment.isAdded()) {
			hideStickerDetail();
		} else {
			finish();
		}
	}

	/**
	 * Item点击事件，点击传递过来一个url，再将url作为参数传递给startStickerDetail()方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list is rebuilt on every click. A downloaded set whose folder is missing yields an
		// empty list but still opens the fragment, and the file order is whatever listFiles
		// returns. A bundled set adds every id that getImgsInts returns.
		urlList = new ArrayList<String>();
		if (downLoadList.get(position).isDownload()) {
			File path = new File(downLoadList.get(position).getPath());
			File files[] = path.listFiles();
			for (File file : files == null ? new File[0] : files) {
				urlList.add("file://" + file.getAbsolutePath());
			}
		} else {
			int[] ints = ImageUtils.getImgsInts(this,downLoadList.get(position).getName(), downLoadList.get(position).getCount());
			for (int i = 0; i < ints.length; i++) {
				urlList.add("drawable://" + ints[i]);
			}
		}
		// The cast holds because urlList was just created as an ArrayList.
		startStickerDetail((ArrayList<String>) urlList);
	}
}
