/*
 * Builds a Samba path in a folder that does not exist yet. It adds a number suffix or a copy
 * prefix to the name, depending on the menu action id, and returns the plain name when that is
 * free.
 */
package com.dortador.samba;

import com.lorvivio.android.R;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SmbFileUtils {
	
	/**
	 * 创建新文件
	 * 
	 * @param dir
	 *            父目录
	 * @param filename
	 *            文件名
	 * @param id
	 *            id标志菜单项(复制/新建)
	 * @return 新文件
	 */
	public static SmbFile newFile(SmbFile dir, String filename, int id)
			throws MalformedURLException, SmbException, UnknownHostException {
		SmbFile newFile = null;
		try {
			newFile = new SmbFile(dir, filename);
			if (newFile.exists()) {
				// The counter starts at 1 on each call, so numbering always begins with (1).
				int i = 1;
				switch (id) {
				// New folder: tries name(1), name(2) and so on until a name is free.
				case R.id.action_item_create_new_folder:
					StringBuilder sb = new StringBuilder(filename.length() + 3);
					while (newFile.exists()) {
						sb.setLength(0);
						sb.append(filename).append("(").append(i).append(")");
						newFile = new SmbFile(dir, sb.toString());
						++i;
					}
					break;
				// Copy: tries copy_name first, then copy(1)_name, copy(2)_name and so on.
				case R.id.action_edit_copy:
					String copy = "copy";
					sb = new StringBuilder(copy.length() + 4 + filename.length());
					sb.append(copy).append("_").append(filename);
					newFile = new SmbFile(dir, sb.toString());
					while (newFile.exists()) {
						sb.setLength(0);
						sb.append(copy).append("(").append(i).append(")_")
								.append(filename);
						newFile = new SmbFile(dir, sb.toString());
						++i;
					}
					break;
				// Any other id returns the existing path unchanged.
				default:
					break;
				}
			}
		} catch (MalformedURLException e) {
			throw e;
		} catch (SmbException e) {
			throw e;
		} catch (UnknownHostException e) {
			throw e;
		}
		return newFile;
	}
}
