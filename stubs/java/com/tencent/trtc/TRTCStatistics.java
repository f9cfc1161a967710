// Stand-in for Tencent's TRTC SDK TRTCStatistics: the call statistics, which carry nothing here.
package com.tencent.trtc;

public class TRTCStatistics {
}
