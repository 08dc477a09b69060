/*
 * Holds a description string and a fatal flag, and merges them into another instance of the same
 * type.
 */
package com.google.android.gms.internal;

import android.text.TextUtils;

import com.google.android.gms.analytics.m;

import java.util.HashMap;

public final class ll
  extends m
{
  public String a;
  public boolean b;
  
  @Override
  public final void a(m other)
  {
    ll target = (ll)other;
    // Only set values are copied: a null or empty description and a false flag leave the target's
    // values as they were.
    if (!TextUtils.isEmpty(this.a)) {
      target.a = this.a;
    }
    if (this.b) {
      target.b = this.b;
    }
  }
  
  @Override
  public final String toString()
  {
    HashMap fields = new HashMap();
    fields.put("description", this.a);
    fields.put("fatal", Boolean.valueOf(this.b));
    return a((Object) fields);
  }
}
