/*
 * Plain data holder with no logic. The outer bean wraps a list under GetResourcesResult, and each
 * GetAttachmentsResultBean carries one attachment's metadata through getter and setter pairs.
 * Several keys match those FileUploadTask sends on upload, though some types differ.
 */
package fensaro.tianshan.xg.Data;

import java.util.List;

public class AttachmentsBean {


    /**
     * Null until setGetResourcesResult is called; the getter returns the same list object, not a
     * copy.
     */
    private List<GetAttachmentsResultBean> GetResourcesResult;

    public List<GetAttachmentsResultBean> getGetResourcesResult() {
        return GetResourcesResult;
    }

    public void setGetResourcesResult(List<GetAttachmentsResultBean> GetResourcesResult) {
        this.GetResourcesResult = GetResourcesResult;
    }

    /**
     * Static, so instances can be made without an outer AttachmentsBean; all its fields start as
     * null or 0.
     */
    public static class GetAttachmentsResultBean {

        private String Address;
        /**
         * FileUploadTask sends its id argument under this key.
         */
        private String AssociationID;
        private String CreateTime;
        private String Creater;
        private String DATASourse;
        /**
         * Typed int, so it holds values only up to Integer.MAX_VALUE, while FileUploadTask sends
         * the size as a string.
         */
        private int FileSize;
        /**
         * FileUploadTask sends the extension with its dot, such as ".jpg", or "" when the name has
         * none.
         */
        private String FileType;
        /**
         * Height, Width and Pixel are ints and read 0 until set.
         */
        private int Height;
        private String ID;
        /**
         * Kept as a String, while FileUploadTask sends the number 1.
         */
        private String IsDefault;
        /**
         * FileUploadTask sends 1 for .jpg, .jpeg, .bmp, .gif and .png files and 2 for all others.
         */
        private int Level;
        private String Modifier;
        private String ModifyTime;
        private String Name;
        /**
         * FileUploadTask always sends "KeepWatch" here.
         */
        private String OwnerModule;
        private String PageID;
        private int Pixel;
        private String TextIntroduction;
        private String URL;
        private int Validity;
        private int Width;

        public String getAddress() {
            return Address;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }

        public String getAssociationID() {
            return AssociationID;
        }

        public void setAssociationID(String AssociationID) {
            this.AssociationID = AssociationID;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getCreater() {
            return Creater;
        }

        public void setCreater(String Creater) {
            this.Creater = Creater;
        }

        public String getDATASourse() {
            return DATASourse;
        }

        public void setDATASourse(String DATASourse) {
            this.DATASourse = DATASourse;
        }

        public int getFileSize() {
            return FileSize;
        }

        public void setFileSize(int FileSize) {
            this.FileSize = FileSize;
        }

        public String getFileType() {
            return FileType;
        }

        public void setFileType(String FileType) {
            this.FileType = FileType;
        }

        public int getHeight() {
            return Height;
        }

        public void setHeight(int Height) {
            this.Height = Height;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getIsDefault() {
            return IsDefault;
        }

        public void setIsDefault(String IsDefault) {
            this.IsDefault = IsDefault;
        }

        public int getLevel() {
            return Level;
        }

        public void setLevel(int Level) {
            this.Level = Level;
        }

        public String getModifier() {
            return Modifier;
        }

        public void setModifier(String Modifier) {
            this.Modifier = Modifier;
        }

        public String getModifyTime() {
            return ModifyTime;
        }

        public void setModifyTime(String ModifyTime) {
            this.ModifyTime = ModifyTime;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public String getOwnerModule() {
            return OwnerModule;
        }

        public void setOwnerModule(String OwnerModule) {
            this.OwnerModule = OwnerModule;
        }

        public String getPageID() {
            return PageID;
        }

        public void setPageID(String PageID) {
            this.PageID = PageID;
        }

        public int getPixel() {
            return Pixel;
        }

        public void setPixel(int Pixel) {
            this.Pixel = Pixel;
        }

        public String getTextIntroduction() {
            return TextIntroduction;
        }

        public void setTextIntroduction(String TextIntroduction) {
            this.TextIntroduction = TextIntroduction;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public int getValidity() {
            return Validity;
        }

        public void setValidity(int Validity) {
            this.Validity = Validity;
        }

        public int getWidth() {
            return Width;
        }

        public void setWidth(int Width) {
            this.Width = Width;
        }
    }
}
