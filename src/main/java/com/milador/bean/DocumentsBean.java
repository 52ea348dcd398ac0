/*
 * Describes the document fields a user has to fill in, as parsed by Gson from a server response,
 * and carries the images picked for each one. DocumentsBean holds the list under the JSON key
 * "DocumentFields"; each DocumentData describes one field (label, key, type, directory, expiry
 * rules, image limit) and owns a list of DocumentImage entries. A DocumentImage records one chosen
 * image by URI, File and file name, together with the field key and directory it belongs to. Both
 * nested classes are Serializable, so a filled-in field, images included, can be passed as one
 * object.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DocumentsBean extends ResponseBean {

    /**
     * Gson matches this key case-sensitively, so it has to stay "DocumentFields" with its capital
     * letters.
     */
    @SerializedName(value = "DocumentFields")
    private List<DocumentData> documentDataList;

    public List<DocumentData> getDocumentDataList() {
        return documentDataList;
    }

    public void setDocumentDataList(List<DocumentData> documentDataList) {
        this.documentDataList = documentDataList;
    }

    /**
     * Puts the inherited toString first so the response's base fields appear alongside the
     * document list; each DocumentData then prints its own images.
     */
    @Override
    public String toString() {
        return "DocumentsBean{" +
                super.toString()+
                " documentDataList=" + documentDataList +
                '}';
    }

    /**
     * One document field as described by the server. As a static nested class, no instance
     * holds a reference to an enclosing DocumentsBean.
     */
    public static class DocumentData implements Serializable {
        private String expiryDate="";
        @SerializedName(value = "field_label")
        private String fieldLabel;

        @SerializedName(value = "type")
        private String type;
        /**
         * Starts as an empty ArrayList because DocumentData has a no-argument constructor, which
         * Gson calls, so field initializers run before parsing. The list stays empty unless the
         * JSON carries a "documentImageList" key. The field has package access and no annotation.
         */
        List<DocumentImage>documentImageList = new ArrayList<>();


        @SerializedName(value = "field_key")
        private String fieldKey;

        @SerializedName(value = "directory_name")
        private String directoryName;

        /**
         * showExpiryDate, isFieldMandatory and maxImage all arrive as strings, so callers have to
         * parse them before treating them as flags or as a count.
         */
        @SerializedName(value = "to_show_expiry_date")
        private String showExpiryDate;

        @SerializedName(value = "is_mandatory")
        private String isFieldMandatory;

        @SerializedName(value = "max_image_count")
        private String maxImage;

        @SerializedName(value = "expiry_date_key")
        private String expiryDateKey;

        public String getDirectoryName() {
            return directoryName;
        }


        /**
         * Returns the held list itself, not a copy, so adding or removing images through it
         * changes this DocumentData directly.
         */
        public List<DocumentImage> getDocumentImageList() {
            return documentImageList;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public String getExpiryDateKey() {
            return expiryDateKey;
        }

        public String getFieldKey() {
            return fieldKey;
        }

        public String getFieldLabel() {
            return fieldLabel;
        }

        public String getIsFieldMandatory() {
            return isFieldMandatory;
        }

        public String getMaxImage() {
            return maxImage;
        }

        public String getShowExpiryDate() {
            return showExpiryDate;
        }

        public String getType() {
            return type;
        }

        public void setDirectoryName(String directoryName) {
            this.directoryName = directoryName;
        }

        /**
         * Replaces the whole list; passing null makes getDocumentImageList return null afterwards.
         */
        public void setDocumentImageList(List<DocumentImage> documentImageList) {
            this.documentImageList = documentImageList;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public void setExpiryDateKey(String expiryDateKey) {
            this.expiryDateKey = expiryDateKey;
        }

        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        public void setFieldLabel(String fieldLabel) {
            this.fieldLabel = fieldLabel;
        }

        public void setIsFieldMandatory(String isFieldMandatory) {
            this.isFieldMandatory = isFieldMandatory;
        }

        public void setMaxImage(String maxImage) {
            this.maxImage = maxImage;
        }

        public void setShowExpiryDate(String showExpiryDate) {
            this.showExpiryDate = showExpiryDate;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "DocumentData{" +
                    "fieldLabel='" + fieldLabel + '\'' +
                    ", fieldKey='" + fieldKey + '\'' +
                    ", directoryName='" + directoryName + '\'' +
                    ", type='" + type + '\'' +
                    ", showExpiryDate='" + showExpiryDate + '\'' +
                    ", isFieldMandatory='" + isFieldMandatory + '\'' +
                    ", maxImage=" + maxImage +
                    ", expiryDate='" + expiryDate + '\'' +
                    ", documentImageList=" + documentImageList +
                    '}';
        }
    }

    /**
     * Must stay Serializable, because DocumentData is Serializable and holds a list of these, so
     * Java serialization of a DocumentData writes each DocumentImage too. java.io.File is itself
     * Serializable, so imageFile is written along with the rest.
     */
    public static class DocumentImage implements Serializable {

        private String imageUri;
        private File imageFile;
        private String directoryName;
        private String fieldKey;
        private String fileName;


        public String getDirectoryName() {
            return directoryName;
        }

        public String getFieldKey() {
            return fieldKey;
        }

        public String getFileName() {
            return fileName;
        }

        public File getImageFile() {
            return imageFile;
        }

        public String getImageUri() {
            return imageUri;
        }

        public void setDirectoryName(String directoryName) {
            this.directoryName = directoryName;
        }

        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setImageFile(File imageFile) {
            this.imageFile = imageFile;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        public String toString() {
            return "DocumentImage{" +
                    "imageUri='" + imageUri + '\'' +
                    ", imageFile=" + imageFile +
                    ", directoryName='" + directoryName + '\'' +
                    ", fieldKey='" + fieldKey + '\'' +
                    ", fileName='" + fileName + '\'' +
                    '}';
        }
    }
}
