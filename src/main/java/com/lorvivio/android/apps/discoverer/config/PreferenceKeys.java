/*
 * String keys under which view, sorting, hidden-file, debug-menu and active autofill profile
 * settings are stored; each constant's value is the stored key name.
 */
package com.lorvivio.android.apps.discoverer.config;

public interface PreferenceKeys {

    public static final String PREF_VIEW = "view";
    public static final String PREF_SORT = "sort";
    public static final String PREF_SORT_GROUP = "sort_group";
    public static final String PREF_SORT_ORDER = "sort_order";
    public static final String PREF_SHOW_HIDDEN_FILES = "show_hidden_files";

    public static final String PREF_DEBUG_MENU = "debug_menu";

    // AutofillService
    public static final String PREF_AUTOFILL_ACTIVE_PROFILE_ID = "autofill_active_profile_id";
}
