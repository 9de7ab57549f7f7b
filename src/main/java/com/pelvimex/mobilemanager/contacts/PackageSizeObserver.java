package com.pelvimex.mobilemanager.contacts;

import android.content.pm.PackageStats;

import app.galdatra.PackageStatsObserverStub;

/**
 * Runs when the size callback arrives and overwrites the shared static fields.
 */
public final class PackageSizeObserver extends PackageStatsObserverStub
{
	@Override
	public final void onGetStats(PackageStats stats)
    {        
        PackageSizeScanner.cacheSize = stats.cacheSize;
        PackageSizeScanner.dataSize = stats.dataSize;
        PackageSizeScanner.codeSize = stats.codeSize;
        // Total is the sum of the three parts. For example, 1000 + 2000 + 3000 = 6000.
        PackageSizeScanner.totalSize = PackageSizeScanner.cacheSize+PackageSizeScanner.dataSize+PackageSizeScanner.codeSize;
    }
    
}
