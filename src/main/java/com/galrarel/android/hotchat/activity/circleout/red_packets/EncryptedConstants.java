/*
 * Holds one wallet key, computed once by WalletEncrypt.encrypt when the class is first loaded.
 */
package com.galrarel.android.hotchat.activity.circleout.red_packets;

import com.galrarel.android.hotchat.core.encrypt.WalletEncrypt;

public class EncryptedConstants {
   public static final String encryptedKey = WalletEncrypt.encrypt("YOUR_WALLET_KEY");
}
