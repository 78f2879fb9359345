/* Stand-in for the native core library izone_jni, which is not here: it only lets
   System.loadLibrary("izone_jni") succeed. The core's behaviour is in stubs/main (LibIzone). */
int izone_jni_stand_in;
