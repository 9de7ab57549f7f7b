package app.galdatra;

import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the size callback over Binder. The descriptor string must equal the sender's, or
 * enforceInterface rejects the call.
 */
public abstract class PackageStatsObserverStub extends Binder implements PackageStatsObserver {
	
	 public PackageStatsObserverStub()
     {
         attachInterface(this, "android.content.pm.IPackageStatsObserver");
     }

     @Override
     public IBinder asBinder()
     {
         return this;
     }

     @Override
     public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
         throws RemoteException
     {
         // Unknown codes go to Binder's default handling, which decides what is returned.
         boolean handled = true;
         PackageStats stats;
         switch (code)
         {
         default:
             handled = super.onTransact(code, data, reply, flags);
             break;
         case 1598968902:
             // INTERFACE_TRANSACTION: report the descriptor
             reply.writeString("android.content.pm.IPackageStatsObserver");
             break;
         case 1:
         	 data.enforceInterface("android.content.pm.IPackageStatsObserver");
         
             // A nonzero int marks that a PackageStats object follows in the parcel.
             if (data.readInt() != 0)
             	stats = PackageStats.CREATOR.createFromParcel(data);
             else
             	stats = null;
             // trailing int is read and ignored
             data.readInt();
             onGetStats(stats);
             break;
         }
         return handled;
     }
}
