// Stands in for the Baidu OCR SDK (not served by any registry).
package com.baidu.ocr.sdk.model;

/** An identity-card recognition answer. */
public class IDCardResult extends OcrResponseResult {
}
