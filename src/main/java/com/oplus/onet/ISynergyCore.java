package com.oplus.onet;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISynergyCore extends IInterface {

  // Stub 类：实现 Binder 本地端
  abstract class Stub extends Binder implements ISynergyCore {

    // 构造函数：注册 Binder 接口标识
    public Stub() {
      // This descriptor must match the one checked in onTransact and the one used by callers, or
      // enforceInterface rejects the call.
      this.attachInterface(this, "com.oplus.onet.ISynergyCore");
    }

    // Binder 核心方法：处理来自客户端的 AIDL 调用
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      // Only transaction 1 is handled here. Any other code goes to Binder's default handling.
      switch (code) {
        case IBinder.INTERFACE_TRANSACTION: // 系统接口事务，用于验证接口一致性
          reply.writeString("com.oplus.onet.ISynergyCore"); // 返回自身接口描述符
          return true; // 表示事务已处理完成
        case 1: // 自定义事务码
          data.enforceInterface("com.oplus.onet.ISynergyCore"); // 强制校验接口，防止事务被错误投递
          reply.writeNoException(); // 写入无异常标记，表示调用成功
          return true; // 事务处理完成
        default: // 其他未知事务码
          return super.onTransact(code, data, reply, flags); // 调用父类默认处理逻辑
      }
    }

    // 代理类：实现 Binder 客户端
    public static class Proxy implements ISynergyCore {

      // 获取底层 IBinder 实现
      @Override
      public IBinder asBinder() {
        return null;
      }
    }

    // 获取通用 Binder 接口
    @Override
    public IBinder asBinder() {
      return this; // 返回当前 Binder 实例
    }
  }

  // 默认实现类：提供 Binder 接口的空实现
  public static class Default implements ISynergyCore {

    // 实现 IInterface 接口的核心方法
    @Override
    public IBinder asBinder() {
      return null; // 返回空 IBinder 对象
    }
  }
}
