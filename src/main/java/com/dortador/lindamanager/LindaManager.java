/*
 * Presents a fixed menu of storage and app shortcuts as a list whose rows for internal data
 * storage and the external card show used and total megabytes plus a percentage. onCreate builds
 * the row labels, measures internal storage through getSize, then reuses the same StatFs for
 * external storage when it is mounted, and installs MyAdapter. The sizes live in static fields
 * that both onCreate and the adapter read, so they must be filled before the list draws.
 * onListItemClick dispatches on row position to launch another app, an activity, a market search
 * or a web page.
 */
package com.dortador.lindamanager;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivio.android.Constants;
import com.lorvivio.android.apps.apps.AppsActivity;
import com.lorvivio.android.apps.discoverer.config.MyConstants;

import java.util.ArrayList;

public class LindaManager extends ListActivity implements MyConstants {
	public static int downloadPluginId = 7;
	/**
	 * Row labels in display order; row positions in onListItemClick and MyAdapter.getView depend
	 * on this order.
	 */
	private ArrayList<String> mStrings = new ArrayList<String>();
	private PackageManager mPackageManager;
	private Intent intent;
	/**
	 * Created by getSize for internal data, then repointed at external storage in onCreate through
	 * restat.
	 */
	public static StatFs statFs;
	public static int blockSize;
	public static int blockCount;
	public static int availableBlocks;
	public static String externalStorageState;
	public static int sdcardBlockSize;
	public static int sdcardBlockCount;
	public static int sdcardAvailableBlocks;
	public static long totalSpace;
	public static long usableSpace;
	public static long totalData;
	public static long usableData;
	private boolean isMounted;

	/**
	 * Measures the data partition and appends used and total megabytes to the label at index 5, so
	 * it needs the list to hold at least six entries already.
	 */
	private void getSize() {
		statFs = new StatFs(Constants.FILE_DATA.getAbsolutePath());
		blockSize = statFs.getBlockSize();
		blockCount = statFs.getBlockCount();
		availableBlocks = statFs.getAvailableBlocks();
		// Casting both factors to long keeps the product from overflowing int on large partitions.
		usableData = (long) availableBlocks * (long) blockSize;
		totalData = (long) blockCount * (long) blockSize;
		// With a block size of 4096, 262144 blocks and 65536 available, total is 1024M and used is
		// 768M, giving a label suffix of "768M / 1024M".
		mStrings.set(5, getString(R.string.parentheses_ss, mStrings.get(5),
				(totalData - usableData) / 1024L / 1024L + "M / " + totalData / 1024L / 1024L + "M"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These seven adds fix the positions 0 to 6 that the click handler and adapter switch on.
		mStrings.add(getString(R.string.my_device));
		mStrings.add(getString(R.string.sd_card));
		mStrings.add(getString(R.string.downloads));
		mStrings.add("Gallery");
		mStrings.add("wallpapers");
		mStrings.add("Task Manager");
		mStrings.add("Visit Our Website");
		setContentView(android.R.layout.list_content);
		// Must run after the labels exist and before the external branch, which calls restat on
		// the statFs this creates.
		getSize();
		externalStorageState = Environment.getExternalStorageState();
		if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
			isMounted = true;
			// Reuses the internal-storage StatFs rather than making a new one, so internal figures
			// must already be copied out by getSize.
			statFs.restat(Constants.FILE_EXTERNAL_STORAGE.getAbsolutePath());
			sdcardBlockSize = statFs.getBlockSize();
			sdcardBlockCount = statFs.getBlockCount();
			sdcardAvailableBlocks = statFs.getAvailableBlocks();
			usableSpace = (long) sdcardAvailableBlocks * (long) sdcardBlockSize;
			totalSpace = (long) sdcardBlockCount * (long) sdcardBlockSize;
			mStrings.set(1, getString(R.string.parentheses_ss, mStrings.get(1), (totalSpace - usableSpace) / 1024L / 1024L + "M / "
					+ totalSpace / 1024L / 1024L + "M"));
		} else {
			isMounted = false;
			// When the card is not mounted the label shows the raw storage state string instead of
			// sizes.
			mStrings.set(1, getString(R.string.parentheses_ss, mStrings.get(1), externalStorageState));
		}
		mPackageManager = getPackageManager();
		setListAdapter(new MyAdapter(this));
		getListView().setTextFilterEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Cleared so a row with no action leaves no intent from an earlier click.
		intent = null;
		switch (position) {
		// Rows 0 to 3 have no action.
		default:
			break;
		case 4:
			// Returns null when that package is not installed, which leads to the install prompt
			// below.
			intent = mPackageManager.getLaunchIntentForPackage("com.dortador.wallpapers");
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				new AlertDialog.Builder(this)
						.setTitle("Info")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("You not install Demo Wallpapers, Do you want to install it from market now?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reassigns the shared field from inside the dialog callback.
								intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://search?q=pname:com.dortador.wallpapers"));
								intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
								// A missing market handler or a denied launch is silently ignored.
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
								} catch (SecurityException e) {
								}
							}
						}).setNegativeButton(android.R.string.no, null).show();
			}
			break;
		case 5:
			intent = new Intent(this, AppsActivity.class);
			startActivity(intent);
			break;
		case 7:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pname:" + getPackageName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			} catch (SecurityException e) {
			}
			break;
		case 6:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.vendor.example"));
			startActivity(intent);
			break;
		}
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		/**
		 * Inflater is obtained once and reused for every row.
		 */
		public MyAdapter(Context context) {
			mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mStrings.size();
		}

		@Override
		public Object getItem(int position) {
			return mStrings.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, since the label list never reorders.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for a fresh row; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_gauge, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(android.R.id.title);
				holder.percent = (TextView) convertView.findViewById(R.id.percent);
				holder.gauge = (ImageView) convertView.findViewById(R.id.gauge);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(mStrings.get(position));
			int per;
			switch (position) {
			case 1:
				if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
					// With total 1024M and usable 256M, used is 768M and 768*100/1024 gives 75%.
					per = (int) ((totalSpace - usableSpace) * 100 / totalSpace);
					holder.percent.setText(per + "%");
				} else {
					// Cleared because a recycled view may still show a percentage from another
					// row.
					holder.percent.setText("");
				}
				break;
			case 5:
				per = (int) ((totalData - usableData) * 100 / totalData);
				holder.percent.setText(per + "%");
				break;
			default:
				holder.percent.setText("");
				// Other rows get no gauge image; rows 1 and 5 leave whatever image the layout or
				// recycled view holds.
				holder.gauge.setImageDrawable(null);
				break;
			}
			return convertView;
		}
	}

	/**
	 * Caches the child views of one row so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
		ImageView gauge;
		TextView percent;
	}
}
