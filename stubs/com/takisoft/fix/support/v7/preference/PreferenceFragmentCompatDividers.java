// Stand-in for takisoft's PreferenceFragmentCompatDividers (not served): the served PreferenceFragmentCompat.
package com.takisoft.fix.support.v7.preference;

import android.support.v7.preference.PreferenceFragmentCompat;

public abstract class PreferenceFragmentCompatDividers extends PreferenceFragmentCompat {}
