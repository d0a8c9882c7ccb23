/*
 * Shows the sidebar list of shortcuts and reports a chosen entry's uri to the host activity. A
 * loader builds the entries in the background: an applications shortcut, six public media folders,
 * home, system root and at most one SD card. When loading finishes, the rows are split into two
 * titled sections and the last uri reported from the file list is re-checked. Rows use a recycled
 * holder whose header strip is shown only on the first row of each section.
 */
package com.lorvivio.android.apps.discoverer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Loader;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.dortador.lindamanager.R;
import com.lorvivio.android.Helper;
import com.lorvivio.android.app.AdapterFragment;
import com.lorvivio.android.app.SectionListFragment;
import com.lorvivio.android.apps.files.models.BaseItem;
import com.lorvivio.android.content.BaseAdapterLoader;
import com.lorvivio.android.widget.BaseSectionIndexer;
import com.lorvivio.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SidebarFragment extends SectionListFragment<BaseItem> {
    /**
     * Last uri passed to setChecked, kept so the check can be reapplied after the list reloads.
     */
    private Uri mFragmentUri;
    /**
     * Stays null if the activity does not implement the listener; then an open operation fails
     * when it is used.
     */
    private AdapterFragment.OnItemSelectedListener mOnItemSelectedListener;

    public void setChecked(Uri uri) {
        mFragmentUri = uri;
        if (mAdapter != null) {
            int size = mAdapter.getCount();
            for (int i = 0; i < size; i++) {
                // List positions include header views, so each adapter index is shifted by the
                // header count. Only rows whose uri equals the given one stay checked, so a null
                // uri clears them all.
                mList.setItemChecked(i + mList.getHeaderViewsCount(), mAdapter.getItem(i).uri.equals(uri));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnItemSelectedListener = (AdapterFragment.OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            Helper.loge(activity.toString() + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sidebar, container, false);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        // Rows use the small section list item layout, read later by onGetItemView.
        mAdapterResource = com.lorvivio.android.R.layout.section_list_item_small;
        mList.setPinnedHeader(mInflater, android.R.layout.test_list_item);

    }

    @Override
    public Loader<List<BaseItem>> onCreateLoader(int id, Bundle args) {
        // Builds a fixed shortcut list rather than reading the loader's uri, and its sort keeps
        // the order as built.
        return new BaseAdapterLoader<BaseItem>(getActivity(), mUri) {

            @SuppressLint("NewApi")
            @Override
            public List<BaseItem> loadInBackground() {
                Resources resources = SidebarFragment.this.getResources();
                List<BaseItem> list = new ArrayList<>();
                // Favorite
                list.add(new BaseItem(resources.getDrawable(R.drawable.ic_sidebar_apps),
                        SidebarFragment.this.getString(com.lorvivio.android.R.string.applications), Uri.parse("discoverer://apps")));
                // Each name is both a public external storage folder and the base of its icon and
                // label resource names.
                String[] favorites = new String[]{
                        "Documents",
                        Environment.DIRECTORY_DOWNLOADS,
                        Environment.DIRECTORY_MOVIES,
                        Environment.DIRECTORY_MUSIC,
                        Environment.DIRECTORY_PICTURES,
                        Environment.DIRECTORY_DCIM,
                };
                for (String s : favorites) {
                    BaseItem item = new BaseItem();
                    // Downloads takes fixed icon and string resources; the others are looked up by
                    // name below.
                    if (Environment.DIRECTORY_DOWNLOADS.equals(s)) {
                        item.icon = resources.getDrawable(R.drawable.ic_sidebar_downloads);
                        item.title = SidebarFragment.this.getString(com.lorvivio.android.R.string.downloads);
                    } else {
                        // For example, "Movies" resolves to a drawable named ic_sidebar_movies and
                        // a string named movies. If a name is missing, the lookup yields 0 and
                        // getDrawable or getString throws.
                        int id = resources.getIdentifier("ic_sidebar_" + s.toLowerCase(Locale.ENGLISH), "drawable", SidebarFragment.this.getActivity().getPackageName());
                        item.icon = resources.getDrawable(id);
                        item.title = SidebarFragment.this.getString(resources.getIdentifier(s.toLowerCase(Locale.ENGLISH), "string", SidebarFragment.this.getActivity().getPackageName()));
                    }
                    File dir = Environment.getExternalStoragePublicDirectory(s);
                    // The folder is created if absent so the shortcut points at a real directory.
                    // A failed mkdirs is not checked.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    item.uri = Uri.fromFile(dir);
                    list.add(item);
                }
                // Disk
                // Home
                list.add(new BaseItem(resources.getDrawable(R.drawable.ic_sidebar_home),
                        SidebarFragment.this.getString(com.lorvivio.android.R.string.home), Uri.fromFile(FILE_EXTERNAL_STORAGE)));
                // System
                list.add(new BaseItem(resources.getDrawable(Helper.isTablet(SidebarFragment.this.getActivity()) ? R.drawable.ic_sidebar_tablet : R.drawable.ic_sidebar_phone),
                        FileUtils.getLabel(FILE_ROOT, SidebarFragment.this.getActivity()), Uri.fromFile(FILE_ROOT)));
                // Only one SD card entry is added; the first path checked wins when both exist.
                if (FILE_EXTSDCARD.exists()) {
                    list.add(new BaseItem(resources.getDrawable(R.drawable.ic_sidebar_sdcard),
                            SidebarFragment.this.getString(com.lorvivio.android.R.string.sd_card), Uri.fromFile(FILE_EXTSDCARD)));
                } else if (FILE_EXTERNAL_SD.exists()) {
                    list.add(new BaseItem(resources.getDrawable(R.drawable.ic_sidebar_sdcard),
                            SidebarFragment.this.getString(com.lorvivio.android.R.string.sd_card), Uri.fromFile(FILE_EXTERNAL_SD)));
                }
                return list;
            }

            @Override
            public void sort(List<BaseItem> list, int type, boolean desc) {
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<BaseItem>> loader, List<BaseItem> list) {
        super.onLoadFinished(loader, list);
        String[] sections = new String[]{getString(com.lorvivio.android.R.string.favorites), getString(com.lorvivio.android.R.string.devices)};
        // The loader returns seven favourite rows, then home, system and at most one SD card, so
        // nine or ten rows. These are paired with the two section titles and the numbers 0 and 8.
        int[] counts = new int[]{0, 8};
        mAdapter.setIndexer(new BaseSectionIndexer(sections, counts, mAdapter.getCount()));
        // The adapter was just refilled, so the remembered uri is checked again against the new
        // rows.
        setChecked(mFragmentUri);
    }

    @Override
    protected View onGetItemView(BaseItem item, int index, View convertView, ViewGroup viewGroup) {
        SidebarHolder holder;
        // A new row is inflated only when there is no recycled view; a recycled view already
        // carries its holder as its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(mAdapterResource, viewGroup, false);
            holder = new SidebarHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SidebarHolder) convertView.getTag();
        }
        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.title);
        // Section
        int section = mAdapter.getSectionForPosition(index);
        // A row shows the header strip only when it is the first position of its section; every
        // other row hides it so recycled views do not keep a stale header.
        if (mAdapter.getPositionForSection(section) == index) {
            String title = (String) mAdapter.getSections()[section];
            holder.header_title.setText(title);
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    protected boolean onOperate(int operation, ArrayList<BaseItem> objects) {
        switch (operation) {
            case R.id.action_item_open:
                // Only the first selected item is reported, with this fragment as caller so the
                // activity routes the uri to the file list.
                mOnItemSelectedListener.onItemSelected(objects.get(0).uri, this);
                return true;
        }
        return false;
    }

    /**
     * Caches a row's views. Each annotated id is bound in the constructor, so the fields are set
     * before onGetItemView reads them.
     */
    static class SidebarHolder {
        @InjectView(android.R.id.icon)
        ImageView icon;
        @InjectView(android.R.id.title)
        TextView title;
        @InjectView(com.lorvivio.android.R.id.header_title)
        TextView header_title;
        @InjectView(com.lorvivio.android.R.id.section_header)
        View header;

        public SidebarHolder(View view) {
            Views.inject(this, view);
        }
    }
}
