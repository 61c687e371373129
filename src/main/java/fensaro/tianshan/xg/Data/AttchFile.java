/*
 * Public-field record with the same attachment keys as AttachmentsBean.GetAttachmentsResultBean,
 * but every field, including sizes, dimensions and Level, is a String and starts as null.
 */
package fensaro.tianshan.xg.Data;

public class AttchFile {
	public String  Address;
	public String   AssociationID;
	public String  CreateTime;
	public String  Creater;
	public String  DATASourse;
	public String  FileSize;
	public String  FileType;
	public String  Height;
	public String  ID;
	public String  IsDefault;
	public String   Level;
	public String  Modifier;
	public String  ModifyTime;
	public String   Name;
	public String  OwnerModule;
	public String  PageID;
	public String  Pixel;
	public String  TextIntroduction;
	public String  URL;
	public String   Validity;
	public String  Width;
	
	
}
