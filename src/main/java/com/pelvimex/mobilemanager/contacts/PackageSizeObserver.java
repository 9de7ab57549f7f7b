package com.pelvimex.mobilemanager.contacts;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

/**
 * Runs when the size callback arrives and overwrites the shared static fields, then lets the
 * describePackage call waiting on it read them.
 */
public final class PackageSizeObserver extends IPackageStatsObserver.Stub
{
	boolean arrived = false;

	@Override
	public final synchronized void onGetStatsCompleted(PackageStats stats, boolean succeeded)
    {        
        // The waiter wakes only once this method has returned and released the lock, so it reads
        // the fields below, or their zeroes if stats is null and this throws.
        arrived = true;
        notifyAll();
        PackageSizeScanner.cacheSize = stats.cacheSize;
        PackageSizeScanner.dataSize = stats.dataSize;
        PackageSizeScanner.codeSize = stats.codeSize;
        // Total is the sum of the three parts. For example, 1000 + 2000 + 3000 = 6000.
        PackageSizeScanner.totalSize = PackageSizeScanner.cacheSize+PackageSizeScanner.dataSize+PackageSizeScanner.codeSize;
    }
    
}
