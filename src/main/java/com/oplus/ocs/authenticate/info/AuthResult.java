/*
 * Parcelable result that carries a token, a code, internal flags, a status and a byte payload
 * across Binder. CREATOR rebuilds each instance through the Parcel constructor, which reads the
 * fields back in the order writeToParcel wrote them.
 */
package com.oplus.ocs.authenticate.info;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthResult implements Parcelable {
  public static final Parcelable.Creator<AuthResult> CREATOR =
      new Parcelable.Creator() {
        @Override
        public AuthResult createFromParcel(Parcel parcel) {
          AuthResult authResult = new AuthResult(parcel);
          return authResult;
        }

        @Override
        public AuthResult[] newArray(int size) {
          return new AuthResult[size];
        }
      };
  private String token;
  private int code;
  private int flags;
  public int status;
  public byte[] payload;

  public AuthResult(String token, int code, int status, byte[] payload) {
    this.token = token;
    this.code = code;
    // The public constructor always starts flags at zero; only the Parcel constructor can restore
    // a nonzero value.
    this.flags = 0;
    this.status = status;
    this.payload = payload;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the Parcel constructor's read order exactly (string, three ints,
    // then the byte array), or every later field is misread.
    dest.writeString(this.token);
    dest.writeInt(this.code);
    // The method's flags parameter shadows the field; this.flags writes the stored field, not the
    // parcel flags passed in.
    dest.writeInt(this.flags);
    dest.writeInt(this.status);
    dest.writeByteArray(this.payload);
  }

  public AuthResult(Parcel in) {
    this.token = in.readString();
    this.code = in.readInt();
    this.flags = in.readInt();
    this.status = in.readInt();
    this.payload = in.createByteArray();
  }
}
