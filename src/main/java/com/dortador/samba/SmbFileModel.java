/*
 * Shared, insertion-ordered set of selected Samba files, read by the file service.
 */
package com.dortador.samba;

import java.util.LinkedHashSet;

import jcifs.smb.SmbFile;

public class SmbFileModel {
    public static LinkedHashSet<SmbFile> selections = new LinkedHashSet<SmbFile>();
}
