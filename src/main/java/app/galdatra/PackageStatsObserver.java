package app.galdatra;

import android.content.pm.PackageStats;
import android.os.IInterface;

/**
 * Callback for package size results. The stub passes null when the parcel carries no stats.
 */
public interface PackageStatsObserver extends IInterface
{
    public void onGetStats(PackageStats stats);
}
