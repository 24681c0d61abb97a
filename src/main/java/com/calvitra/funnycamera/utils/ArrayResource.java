/*
 * Static, lazily filled caches of resource ids and sticker category descriptors. Each getter
 * builds its value on the first call and returns that same instance on every later call, so
 * getters that take a Context only use the one passed first. getClassifyInfos pairs seventeen
 * fixed prefixes and image counts with display names taken by position from R.array.classifyStrs.
 * getClassifyPopItemBgs also holds seventeen colors.
 */
package com.calvitra.funnycamera.utils;

import android.content.Context;

import com.calvitra.den.R;
import com.calvitra.funnycamera.model.TiZiClassifyInfo;

import java.util.ArrayList;

public class ArrayResource {

	/**
	 * Each cache stays null until its getter first runs.
	 */
	private static int[] classifyPopItemBgs = null;
	private static int[] homeImageResourceInts;
	private static String[] classifyNameStrs = null;
	private static ArrayList<TiZiClassifyInfo> classifyInfos = null;
	private static int[] bgResourceInts = null;

	/**
	 * Seventeen color ids, the same number of entries as getClassifyInfos builds.
	 */
	public static int[] getClassifyPopItemBgs() {
		if (classifyPopItemBgs == null) {
			classifyPopItemBgs = new int[] { R.color.pink1, R.color.pink2,
					R.color.pink3, R.color.pink4, R.color.pink5, R.color.pink6,
					R.color.pink7, R.color.pink8, R.color.pink9,
					R.color.pink10, R.color.pink11, R.color.pink12,
					R.color.pink13, R.color.pink14, R.color.pink15,
					R.color.pink16, R.color.pink17, };
		}
		return classifyPopItemBgs;
	}

	public static int[] getBgResourceInts(Context context) {
		if (bgResourceInts == null) {
			// Always twenty slots, for drawables bg0 to bg19; a missing name leaves 0 in its slot.
			bgResourceInts = new int[20];
			for (int i = 0; i < bgResourceInts.length; i++) {
				int id = context.getResources().getIdentifier(
						"bg" + i, "drawable", context.getPackageName());
				bgResourceInts[i] = id;
			}
		}
		return bgResourceInts;
	}

	public static String[] getClassifyNameStrs(Context context) {
		if (classifyNameStrs == null) {
			// Cached after the first read, so later configuration changes do not reload it.
			classifyNameStrs = context.getResources().getStringArray(
					R.array.classifyStrs);
		}
		return classifyNameStrs;
	}

	public static ArrayList<TiZiClassifyInfo> getClassifyInfos(Context context) {
		if (classifyInfos == null) {
			classifyInfos = new ArrayList<TiZiClassifyInfo>();
			// Names are read by index 0 to 16, so classifyStrs needs at least seventeen entries or
			// an ArrayIndexOutOfBoundsException is thrown; this first entry later resolves ahuan0
			// to ahuan11 once its getImgsInts is called.
			TiZiClassifyInfo aa = new TiZiClassifyInfo(context, "ahuan", 12);
			// getClassifyNameStrs returns its cached array after the first call, so these repeated
			// calls only index into it.
			aa.setName(getClassifyNameStrs(context)[0]);
			classifyInfos.add(aa);
			TiZiClassifyInfo bb = new TiZiClassifyInfo(context, "whitescrawl",
					36);
			bb.setName(getClassifyNameStrs(context)[1]);
			classifyInfos.add(bb);
			TiZiClassifyInfo cc = new TiZiClassifyInfo(context, "blackscrawl",
					36);
			cc.setName(getClassifyNameStrs(context)[2]);
			classifyInfos.add(cc);
			TiZiClassifyInfo dd = new TiZiClassifyInfo(context, "toy", 60);
			dd.setName(getClassifyNameStrs(context)[3]);
			classifyInfos.add(dd);
			TiZiClassifyInfo ee = new TiZiClassifyInfo(context, "meg", 69);
			ee.setName(getClassifyNameStrs(context)[4]);
			classifyInfos.add(ee);
			TiZiClassifyInfo ff = new TiZiClassifyInfo(context, "cafecat", 41);
			ff.setName(getClassifyNameStrs(context)[5]);
			classifyInfos.add(ff);
			TiZiClassifyInfo gg = new TiZiClassifyInfo(context, "bian", 12);
			gg.setName(getClassifyNameStrs(context)[6]);
			classifyInfos.add(gg);
			TiZiClassifyInfo hh = new TiZiClassifyInfo(context, "highword", 61);
			hh.setName(getClassifyNameStrs(context)[7]);
			classifyInfos.add(hh);
			TiZiClassifyInfo ii = new TiZiClassifyInfo(context, "snoopy", 36);
			ii.setName(getClassifyNameStrs(context)[8]);
			classifyInfos.add(ii);
			TiZiClassifyInfo jj = new TiZiClassifyInfo(context, "tinydeco", 20);
			jj.setName(getClassifyNameStrs(context)[9]);
			classifyInfos.add(jj);
			TiZiClassifyInfo kk = new TiZiClassifyInfo(context, "yanzi", 12);
			kk.setName(getClassifyNameStrs(context)[10]);
			classifyInfos.add(kk);
			TiZiClassifyInfo ll = new TiZiClassifyInfo(context,
					"allmyfriends", 36);
			ll.setName(getClassifyNameStrs(context)[11]);
			classifyInfos.add(ll);
			TiZiClassifyInfo mm = new TiZiClassifyInfo(context, "check", 55);
			mm.setName(getClassifyNameStrs(context)[12]);
			classifyInfos.add(mm);
			TiZiClassifyInfo nn = new TiZiClassifyInfo(context, "nice", 47);
			nn.setName(getClassifyNameStrs(context)[13]);
			classifyInfos.add(nn);
			TiZiClassifyInfo oo = new TiZiClassifyInfo(context,
					"meichuankuzi", 14);
			oo.setName(getClassifyNameStrs(context)[14]);
			classifyInfos.add(oo);
			TiZiClassifyInfo pp = new TiZiClassifyInfo(context, "dd", 40);
			pp.setName(getClassifyNameStrs(context)[15]);
			classifyInfos.add(pp);
			TiZiClassifyInfo qq = new TiZiClassifyInfo(context, "things", 39);
			qq.setName(getClassifyNameStrs(context)[16]);
			classifyInfos.add(qq);
		}
		// This is the shared cached list itself, so a caller that changes it changes it for every
		// later caller.
		return classifyInfos;
	}

	/**
	 * 首页图片
	 * @param context
	 * @return
	 */
	public static int[] gethomeImageResourceInts(Context context) {
		// Five slots, for drawables gif0 to gif4; a missing name leaves 0.
		if (homeImageResourceInts == null) {
			homeImageResourceInts = new int[5];
			for (int i = 0; i < homeImageResourceInts.length; i++) {
				int id = context.getResources().getIdentifier(
						"gif" + i, "drawable", context.getPackageName());
				homeImageResourceInts[i] = id;
			}
		}

		return homeImageResourceInts;
	}

}
