// Stands in for the Baidu OCR SDK (not served by any registry).
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

/** Receives a recognition result or its error. */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
