// Stands in for the Baidu OCR SDK (not served by any registry; its recognition is a remote cloud service).
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

/** No recognition service here: every request answers onError so the person types the fields in. */
public final class OCR {
    private static final String NO_SERVICE =
            "No text recognition service is available; please type the name and number yourself";
    private static final OCR INSTANCE = new OCR();

    private OCR() {
    }

    public static OCR getInstance() {
        return INSTANCE;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        // This stub calls onError at once, on the caller's thread, before returning; the SDK
        // answers later, after its remote request.
        listener.onError(new OCRError(NO_SERVICE));
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        listener.onError(new OCRError(NO_SERVICE));
    }
}
