// Stand-in for the MTA statistics SDK's MtaSDkException, the checked error startStatService may throw.
package com.tencent.stat;

public class MtaSDkException extends Exception {
}
