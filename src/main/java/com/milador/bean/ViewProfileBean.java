/*
 * Models a profile response parsed with Gson. The top level carries a status string, a message and
 * a data object, whose keys map through @SerializedName onto DriverData; DriverData in turn holds
 * a list of DocumentImages. Every profile, vehicle and document value is kept as a String exactly
 * as it appears in the JSON, including counts such as total trips, seats and doors, so numeric or
 * date use needs parsing first. A key missing from the JSON leaves its field null, and the
 * toString methods print such fields as null rather than failing.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Root object for the JSON body; responseStatus and message are public fields with no accessors,
 * while driverData is private and reached only through getDriverData and setDriverData.
 */
public class ViewProfileBean
{

    /**
     * Filled from the "data" key; when the response has no such key this stays null and
     * getDriverData returns null, so check it before reading profile values.
     */
    @SerializedName("data")
    private DriverData driverData;

    /**
     * Status value from the body, kept as raw text and not interpreted anywhere in this class.
     */
    @SerializedName("response_status")
    public String responseStatus;

    @SerializedName("message")
    public String message;

    public DriverData getDriverData() {
        return driverData;
    }

    public void setDriverData(DriverData driverData) {
        this.driverData = driverData;
    }

    /**
     * Builds a debug string by concatenation; driverData contributes its own toString, which
     * expands every vehicle and document field, and a null driverData prints as the text null.
     */
    @Override
    public String toString() {
        return "ViewProfileBean{" +
                "driverData=" + driverData +
                ", responseStatus='" + responseStatus + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Non-static inner class bound to the "data" object; it extends EditProfileBean and so also
     * carries whatever that type declares, while the fields below cover contact details, rating,
     * licence expiry, document images and the vehicle, each bound to a snake_case JSON key.
     */
    public class DriverData extends EditProfileBean {
        @SerializedName("name")
        private String driverName;

        @SerializedName("email")
        private String driverEmail;

        /**
         * Kept as a String, so a value such as "4.5" must be parsed before any arithmetic or
         * comparison.
         */
        @SerializedName("rating")
        private String driverRating;

        @SerializedName("mobile")
        private String driverMobile;

        @SerializedName("total_trip")
        private String driverTotalTrip;

        @SerializedName("profilepic")
        private String driverProfilePic;

        /**
         * Separate key from "mobile"; nothing in this class joins the code and the number.
         */
        @SerializedName("phone_code")
        private String phoneCode;

        /**
         * Date kept as unparsed text in whatever format the JSON supplies.
         */
        @SerializedName("licence_expiry_date")
        private String licenceExpiryDate;

        /**
         * Each element of the "images" array becomes one DocumentImages; an absent key leaves this
         * null rather than empty, and the getter returns this same list object, so changes made
         * through it show up in this bean.
         */
        @SerializedName("images")
        private List<DocumentImages> documentImagesList;

        @SerializedName("car_model")
        private String carModel;

        @SerializedName("car_color")
        private String carColor;

        @SerializedName("car_number")
        private String carNumber;

        @SerializedName("car_year")
        private String carYear;

        @SerializedName("car_make")
        private String carMake;

        @SerializedName("car_doors")
        private String carDoors;

        /**
         * Like year and doors, seating capacity is a String; for example "7" has to be parsed with
         * Integer.parseInt before counting seats, and non-numeric text would make that throw.
         */
        @SerializedName("car_seating_capacity")
        private String carSeatingCapacity;

        /**
         * Kept as text; nothing here turns it into a boolean.
         */
        @SerializedName("car_third_row_seating")
        private String carThirdRowSeating;

        /**
         * The four car_*_image keys supply one picture per side of the vehicle, each held as a
         * String.
         */
        @SerializedName("car_front_image")
        private String carFrontImage;

        @SerializedName("car_back_image")
        private String carBackImage;

        @SerializedName("car_left_image")
        private String carLeftImage;

        @SerializedName("car_right_image")
        private String carRightImage;

        public String getCarBackImage() {
            return carBackImage;
        }

        public String getCarColor() {
            return carColor;
        }

        public String getCarDoors() {
            return carDoors;
        }

        public String getCarFrontImage() {
            return carFrontImage;
        }

        public String getCarLeftImage() {
            return carLeftImage;
        }

        public String getCarMake() {
            return carMake;
        }

        public String getCarModel() {
            return carModel;
        }

        public String getCarNumber() {
            return carNumber;
        }

        public String getCarRightImage() {
            return carRightImage;
        }

        public String getCarSeatingCapacity() {
            return carSeatingCapacity;
        }

        public String getCarThirdRowSeating() {
            return carThirdRowSeating;
        }

        public String getCarYear() {
            return carYear;
        }

        public List<DocumentImages> getDocumentImagesList() {
            return documentImagesList;
        }

        public String getDriverEmail() {
            return driverEmail;
        }

        public String getDriverMobile() {
            return driverMobile;
        }

        public String getDriverName() {
            return driverName;
        }

        public String getDriverProfilePic() {
            return driverProfilePic;
        }

        public String getDriverRating() {
            return driverRating;
        }

        public String getDriverTotalTrip() {
            return driverTotalTrip;
        }

        public String getLicenceExpiryDate() {
            return licenceExpiryDate;
        }

        public String getPhoneCode() {
            return phoneCode;
        }

        public void setCarBackImage(String carBackImage) {
            this.carBackImage = carBackImage;
        }

        public void setCarColor(String carColor) {
            this.carColor = carColor;
        }

        public void setCarDoors(String carDoors) {
            this.carDoors = carDoors;
        }

        public void setCarFrontImage(String carFrontImage) {
            this.carFrontImage = carFrontImage;
        }

        public void setCarLeftImage(String carLeftImage) {
            this.carLeftImage = carLeftImage;
        }

        public void setCarMake(String carMake) {
            this.carMake = carMake;
        }

        public void setCarModel(String carModel) {
            this.carModel = carModel;
        }

        public void setCarNumber(String carNumber) {
            this.carNumber = carNumber;
        }

        public void setCarRightImage(String carRightImage) {
            this.carRightImage = carRightImage;
        }

        public void setCarSeatingCapacity(String carSeatingCapacity) {
            this.carSeatingCapacity = carSeatingCapacity;
        }

        public void setCarThirdRowSeating(String carThirdRowSeating) {
            this.carThirdRowSeating = carThirdRowSeating;
        }

        public void setCarYear(String carYear) {
            this.carYear = carYear;
        }

        public void setDocumentImagesList(List<DocumentImages> documentImagesList) {
            this.documentImagesList = documentImagesList;
        }

        public void setDriverEmail(String driverEmail) {
            this.driverEmail = driverEmail;
        }

        public void setDriverMobile(String driverMobile) {
            this.driverMobile = driverMobile;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public void setDriverProfilePic(String driverProfilePic) {
            this.driverProfilePic = driverProfilePic;
        }

        public void setDriverRating(String driverRating) {
            this.driverRating = driverRating;
        }

        public void setDriverTotalTrip(String driverTotalTrip) {
            this.driverTotalTrip = driverTotalTrip;
        }

        public void setLicenceExpiryDate(String licenceExpiryDate) {
            this.licenceExpiryDate = licenceExpiryDate;
        }

        public void setPhoneCode(String phoneCode) {
            this.phoneCode = phoneCode;
        }

        /**
         * Lists only fields declared in DriverData; fields inherited from EditProfileBean are left
         * out because super.toString is not called, and documentImagesList expands through each
         * DocumentImages toString.
         */
        @Override
        public String toString() {
            return "DriverData{" +
                    "driverName='" + driverName + '\'' +
                    ", driverEmail='" + driverEmail + '\'' +
                    ", driverRating='" + driverRating + '\'' +
                    ", driverMobile='" + driverMobile + '\'' +
                    ", driverTotalTrip='" + driverTotalTrip + '\'' +
                    ", driverProfilePic='" + driverProfilePic + '\'' +
                    ", phoneCode='" + phoneCode + '\'' +
                    ", licenceExpiryDate='" + licenceExpiryDate + '\'' +
                    ", documentImagesList=" + documentImagesList +
                    ", carModel='" + carModel + '\'' +
                    ", carColor='" + carColor + '\'' +
                    ", carNumber='" + carNumber + '\'' +
                    ", carYear='" + carYear + '\'' +
                    ", carMake='" + carMake + '\'' +
                    ", carDoors='" + carDoors + '\'' +
                    ", carSeatingCapacity='" + carSeatingCapacity + '\'' +
                    ", carThirdRowSeating='" + carThirdRowSeating + '\'' +
                    ", carFrontImage='" + carFrontImage + '\'' +
                    ", carBackImage='" + carBackImage + '\'' +
                    ", carLeftImage='" + carLeftImage + '\'' +
                    ", carRightImage='" + carRightImage + '\'' +
                    '}';
        }
    }

    /**
     * One entry of the "images" array, holding a type label, an image reference, a name and an
     * expiry date, all as Strings.
     */
    public class DocumentImages{
        @SerializedName("type")
        private String type;
        @SerializedName("image")
        private String image;
        @SerializedName("name")
        private String name;
        /**
         * Per-document expiry, distinct from the driver-level licenceExpiryDate.
         */
        @SerializedName("expiry_date")
        private String expiryDate;

        public String getExpiryDate() {
            return expiryDate;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public void setExpiryDate(String expiryDate) {
            this.expiryDate = expiryDate;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "DocumentImages{" +
                    "type='" + type + '\'' +
                    ", image='" + image + '\'' +
                    ", name='" + name + '\'' +
                    ", expiryDate='" + expiryDate + '\'' +
                    '}';
        }
    }
}
