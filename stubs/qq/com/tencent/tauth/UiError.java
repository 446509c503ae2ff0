// Stand-in for the QQ open SDK (not served): a failed share or sign-in (the code only names it).
package com.tencent.tauth;

public class UiError {
}
