// Stand-in for the Tencent IM SDK (not served): kind of a message element.
package com.tencent;

public enum TIMElemType {
    Text, Image, Sound, File, GroupTips, Video, SNSTips
}
