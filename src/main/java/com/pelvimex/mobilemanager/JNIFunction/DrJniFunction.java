/*
 * Declares static native entry points into the "androidjnidr" library for a data-recovery search:
 * choosing a disk, partition and sector range, starting, pausing, resuming and stopping a search,
 * polling progress and timing, and reading found entries back by position. Every method is static
 * native, so any state carried between calls lives in the native library.
 */
package com.pelvimex.mobilemanager.JNIFunction;

/**
 * 数据恢复接口与动态库交互
 */
public class DrJniFunction
{
    /**
     * The static initializer loads the library when the class is first initialized, before any
     * native method here can run; if loading fails, class initialization fails with an error and
     * no method here can be called.
     */
    static
    {
        System.loadLibrary("androidjnidr");
    }

    public native static int DatarecoverysetUseOtherFun();
    public native static int DatarecoverysetUseOtherFunSayhello();
    public native static int DatarecoveryGetProgressValue();
    public native static int DatarecoveryGetStatus();
    /**
     * The accessors that take position read one found entry by index, and
     * DatarecoveryCurrentSearchCount gives the number of entries found so far.
     */
    public native static int DatarecoveryGetSearchIndexdataCheckpointStatus(int position);
    public native static long DatarecoveryGetDiskPartInfoPartoffset(int diskindex,int partindex);
    public native static long DatarecoveryGetDiskPartInfoPartsize(int diskindex,int partindex);
    public native static String DatarecoveryGetSearchIndexdataFilename(int position);
    public native static String DatarecoveryGetSearchIndexdataExtension(int position);
    public native static long DatarecoveryGetSearchIndexdataFilesize(int position);
    public native static long DatarecoveryGetSearchIndexdataStartlocation(int position);
    public native static int DatarecoveryCurrentSearchCount();
    public native static int DatarecoveryGetDiskPartCount(int diskIndex);
    public native static long DatarecoveryGetDiskInfoDisksize(int diskIndex); 
    public native static int DatarecoveryGetSearchIndexdataTime(int position);
    public native static long DatarecoveryGetMaxEndSecter(int diskIndex, int partIndex);
    /**
     * Sector bounds are longs, the same type returned by DatarecoveryGetMaxEndSecter and
     * DatarecoveryGetCurrentSector.
     */
    public native static int DatarecoverySetStartAndEndSecter(long start, long end);
    public native static int DatarecoverySearchStart(int iDrive, int iPartIndex);
    public native static long DatarecoveryGetCurrentSector(int iDrive);
    /**
     * Two ways to read the same temporary buffer at a sector and offset: this one returns a
     * String, and DatarecoveryGetTempBuffer2 returns raw bytes for an explicit length.
     */
    public native static String DatarecoveryGetTempBuffer(int iOffSet, long lSector);
    public native static byte[] DatarecoveryGetTempBuffer2(int iOffSet, int iLen, long lSector);
    
    public native static long DatarecoveryGetElapsedTime();
    public native static long DatarecoveryGetRemainingTime();
    public native static int DatarecoverySearchStop();
    public native static int DatarecoverySearchDisk();
    public native static int DatarecoverySearchPause();
    public native static int DatarecoverySearchResume();
    public native static int DatarecoverySetFileTypeEnable(int position,int selected);//设置文件类型列表是否使用
}
