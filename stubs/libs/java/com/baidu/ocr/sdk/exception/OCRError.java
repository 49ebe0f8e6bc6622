// Stands in for the Baidu OCR SDK (not served by any registry).
package com.baidu.ocr.sdk.exception;

/** A failed recognition. */
public class OCRError extends RuntimeException {
    public OCRError(String message) {
        super(message);
    }
}
