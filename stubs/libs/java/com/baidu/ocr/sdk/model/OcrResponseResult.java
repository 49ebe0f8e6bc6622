// Stands in for the Baidu OCR SDK (not served by any registry).
package com.baidu.ocr.sdk.model;

/** A recognition answer as raw JSON. */
public class OcrResponseResult {
    protected String jsonRes;

    public String getJsonRes() {
        return jsonRes;
    }
}
