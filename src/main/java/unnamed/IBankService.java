/*
 * Defines a Binder IPC contract for a remote service that encrypts, decrypts and signs byte arrays
 * and answers status and tag queries. BankServiceStub is the receiving side: onTransact reads the
 * arguments for transaction codes 1 to 10 and writes each result back. BankServiceProxy is the
 * calling side: each method writes the interface token and arguments, transacts with the matching
 * code and reads the reply. Both sides must agree on the code numbers and on the order and type of
 * every argument and result, or values are misread.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IBankService extends IInterface {
    /**
     * Sent as transaction 10; the reply is one string.
     */
    String getSessionId() throws RemoteException;

    /**
     * Sent as transaction 9; the reply is one string.
     */
    String getVersion() throws RemoteException;

    /**
     * Sent as transaction 5; the boolean travels as an int.
     */
    boolean isInitialized() throws RemoteException;

    /**
     * Sent as transaction 4; the boolean travels as an int.
     */
    boolean isReady() throws RemoteException;

    /**
     * Sent as transaction 8, with keyId as its only argument.
     */
    boolean isValid(String keyId) throws RemoteException;

    /**
     * Sent as transaction 3, with tagName as one string argument.
     */
    String queryValue(String tagName) throws RemoteException;

    /**
     * Sent as transaction 1; the input and the result both travel as byte arrays.
     */
    byte[] encryptData(byte[] dataIn) throws RemoteException;

    /**
     * Sent as transaction 2; the input and the result both travel as byte arrays.
     */
    byte[] decryptData(byte[] dataIn) throws RemoteException;

    /**
     * Sent as transaction 7, with the data written before keyId.
     */
    byte[] signData(byte[] dataIn, String keyId) throws RemoteException;

    /**
     * Sent as transaction 6, with tagKey written before tagName; the reply is read back as a
     * HashMap.
     */
    Map queryMap(String tagKey, String tagName) throws RemoteException;

    /**
     * Subclasses implement the ten service methods, and onTransact routes incoming calls to them.
     */
    abstract class BankServiceStub extends Binder implements IBankService {
        /**
         * The proxy writes this string as the interface token and the receiving side checks it
         * with enforceInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank";

        /**
         * Returns null for a null binder, the local object when queryLocalInterface yields an
         * IBankService, and otherwise a proxy that sends every call over the binder.
         */
        public static IBankService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local object lets callers in the same process skip parcel marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IBankService)) {
                return new BankServiceProxy(obj);
            }
            return (IBankService) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects a parcel whose interface token doesn't match DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = encryptData(data.createByteArray());
                    reply.writeNoException();
                    // writeNoException comes first, so the proxy's readException runs before it
                    // reads the array.
                    reply.writeByteArray(_result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result2 = decryptData(data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(_result2);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    String _result3 = queryValue(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result4 = isReady();
                    reply.writeNoException();
                    // The boolean is written as 1 for true and 0 for false; the proxy reads any
                    // nonzero int as true.
                    reply.writeInt(_result4 ? 1 : 0);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result5 = isInitialized();
                    reply.writeNoException();
                    reply.writeInt(_result5 ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the proxy wrote them: tagKey first, then
                    // tagName.
                    Map _result6 = queryMap(data.readString(), data.readString());
                    reply.writeNoException();
                    // writeMap writes entries that the proxy reads back with readHashMap.
                    reply.writeMap(_result6);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    // The byte array is read first, then the key id, matching the write order in
                    // the proxy's signData.
                    byte[] _result7 = signData(data.createByteArray(), data.readString());
                    reply.writeNoException();
                    reply.writeByteArray(_result7);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result8 = isValid(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result8 ? 1 : 0);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    String _result9 = getVersion();
                    reply.writeNoException();
                    reply.writeString(_result9);
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    String _result10 = getSessionId();
                    reply.writeNoException();
                    reply.writeString(_result10);
                    return true;
                // Answers the framework's descriptor query with DESCRIPTOR alone, without calling
                // enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds only the remote binder. Each call obtains two fresh parcels and recycles them in
         * finally, even when transact or readException throws.
         */
        static final class BankServiceProxy implements IBankService {
            private IBinder remote;

            BankServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final byte[] encryptData(byte[] dataIn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BankServiceStub.DESCRIPTOR);
                    _data.writeByteArray(dataIn);
                    // Flag 0 makes this a blocking two-way call that waits for the reply.
                    this.remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote in place of writeNoException,
                    // before any result is read.
                    _reply.readException();
                    // createByteArray returns a new array, or null if the remote side wrote a null
                    // array.
                    return _reply.createByteArray();
                } finally {
                    // The result has already been copied out, so both parcels can go back to the
                    // pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] decryptData(byte[] dataIn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BankServiceStub.DESCRIPTOR);
                    _data.writeByteArray(dataIn);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String queryValue(String tagName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BankServiceStub.DESCRIPTOR);
                    // A null tagName is written as a null string and arrives as null on the other
                    // side.
                    _data.writeString(tagName);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BankServiceStub.DESCRIPTOR);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isInitialized() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BankServiceStub.DESCRIPTOR);
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final Map queryMap(String tagKey, String tagName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BankServiceStub.DESCRIPTOR);
                    _data.writeString(tagKey);
                    _data.writeString(tagName);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // Uses the proxy's class loader to unparcel the map's entries.
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final byte[] signData(byte[] dataIn, String keyId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BankServiceStub.DESCRIPTOR);
                    _data.writeByteArray(dataIn);
                    _data.writeString(keyId);
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final boolean isValid(String keyId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BankServiceStub.DESCRIPTOR);
                    _data.writeString(keyId);
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BankServiceStub.DESCRIPTOR);
                    this.remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final String getSessionId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(BankServiceStub.DESCRIPTOR);
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
