// Stands in for the Baidu OCR SDK (not served by any registry).
package com.baidu.ocr.sdk.model;

import java.io.File;

/** The image to recognise. */
public class OcrRequestParams {
    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }
}
