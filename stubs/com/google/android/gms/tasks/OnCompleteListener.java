// Stand-in for Play services Tasks' completion listener (used by the sign-in stand-ins).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> { void onComplete(Task<T> task); }
