/*
 * Declares an empty IMMessage subclass that adds no fields or behavior.
 */
package com.ralratix.testtalk.chat.bean;

import com.tencent.android.talk.IMMessage;

public class EMMessage extends IMMessage {
}
