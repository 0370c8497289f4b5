package com.renlavex.accessionservice.configmanager;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * Provides an object model wrapper for a AccessionConfig dataType. The model
 * allows prefixes, suffix data fields, and number of Digits for the accessioning
 * to be configured in the LIMs without editing the source code. See
 * @ExemplarDataTypeModel annotation for more information.
 * 
 */
@ExemplarDataTypeModel(dataTypeName = AccessionConfigModel.DATA_TYPE_NAME)
public class AccessionConfigModel extends AbstractRecordModelWrapper {
	/**
	 * Must match the AccessionConfig name that AccessionServiceBundle requires and that
	 * AccessioningWithConfigManager queries. The field constants below must match that type's
	 * field names. checkSystem insists on six of them: DataTypeField, DataFieldName, PrefixField,
	 * SuffixField, StartNumber and NumberOfDigits.
	 */
	public static final String DATA_TYPE_NAME = "AccessionConfig";
	public static final String DATA_TYPE_FIELD = "DataTypeField";
	public static final String DATA_FIELD_NAME = "DataFieldName";
	public static final String START_NUMBER = "StartNumber";
	public static final String NUMBER_OF_DIGITS = "NumberOfDigits";
	public static final String SUFFIX_FIELD = "SuffixField";
	public static final String PREFIX_FIELD = "PrefixField";
	public static final String ACCESSION_ON_CREATE = "AccessionOnCreate";
	public static final String DATA_RECORD_NAME = "DataRecordName";
	public static final String RECORD_ID = "RecordId";
	public static final String DATE_CREATED = "DateCreated";
	public static final String CREATED_BY = "CreatedBy";
	public static final String CUSTOM_PLUGIN_CLASS_PATH = "CustomPluginClassPath";
	public static final String IS_GLOBAL = "IsGlobal";
	public static final String RELATED_RECORD_189 = "RelatedRecord189";

	
	/**
	 * <p>
	 * Wraps the given backing record model.
	 * 
	 * @param backingModel the record model backing this wrapper
	 */
	protected AccessionConfigModel(RecordModel backingModel) {
		super(backingModel);
	}




	/**
	 * Returns DataTypeField Field
	 * 
	 */
	public String getDataTypeField() {
		return (String) getField(DATA_TYPE_FIELD);
	}

	/**
	 * Sets DataTypeField Field
	 * 
	 */
	public void setDataTypeField(String value) {
		setField(DATA_TYPE_FIELD, value);
	}

	/**
	 * Return DataFieldName Field
	 * 
	 */
	public String getDataFieldName() {
		return (String) getField(DATA_FIELD_NAME);
	}

	/**
	 * Set DataFieldName Field
	 * 
	 */
	public void setDataFieldName(String value) {
		setField(DATA_FIELD_NAME, value);
	}

	/**
	 * Return StartNumber Field
	 * 
	 */
	public Integer getStartNumber() {
		// Returns null when the field is unset; getAccessionList then uses 0. A stored value that
		// is not an Integer makes this cast throw ClassCastException.
		return (Integer) getField(START_NUMBER);
	}

	/**
	 * Sets StartNumber Field
	 * 
	 */
	public void setStartNumber(Integer value) {
		setField(START_NUMBER, value);
	}

	/**
	 * Return NumberOfDigits Field
	 * 
	 */
	public Integer getNumberOfDigits() {
		// Returns null when the field is unset; getAccessionList then uses 6 digits.
		return (Integer) getField(NUMBER_OF_DIGITS);
	}

	/**
	 * Sets NumberOfDigits Field
	 * 
	 */
	public void setNumberOfDigits(Integer value) {
		setField(NUMBER_OF_DIGITS, value);
	}

	/**
	 * Returns SuffixField Field
	 * 
	 */
	public String getSuffixField() {
		return (String) getField(SUFFIX_FIELD);
	}

	/**
	 * Sets SuffixField Field
	 * 
	 */
	public void setSuffixField(String value) {
		setField(SUFFIX_FIELD, value);
	}

	/**
	 * Returns PrefixField Field
	 * 
	 */
	public String getPrefixField() {
		// Prefix and suffix may be null here; getAccessionList turns a null into an empty string
		// before building IDs.
		return (String) getField(PREFIX_FIELD);
	}

	/**
	 * Sets PrefixField Field
	 * 
	 */
	public void setPrefixField(String value) {
		setField(PREFIX_FIELD, value);
	}

	/**
	 * Returns AccessionOnCreate Field
	 * 
	 */
	public Boolean getAccessionOnCreate() {
		return (Boolean) getField(ACCESSION_ON_CREATE);
	}

	/**
	 * Sets AccessionOnCreate Field
	 * 
	 */
	public void setAccessionOnCreate(Boolean value) {
		setField(ACCESSION_ON_CREATE, value);
	}

	/**
	 * Returns DataRecordName Field
	 * 
	 */
	public String getDataRecordName() {
		// DataRecordName, DateCreated and CreatedBy have getters only, so this wrapper cannot
		// change them. DateCreated is read as a Long.
		return (String) getField(DATA_RECORD_NAME);
	}

	/**
	 * Returns DateCreated Field
	 * 
	 */
	public Long getDateCreated() {
		return (Long) getField(DATE_CREATED);
	}

	/**
	 * Returns CreatedBy Field
	 * 
	 */
	public String getCreatedBy() {
		return (String) getField(CREATED_BY);
	}

	/**
	 * Returns CustomPluginClassPath Field
	 * 
	 */
	public String getCustomPluginClassPath() {
		return (String) getField(CUSTOM_PLUGIN_CLASS_PATH);
	}

	/**
	 * Sets CustomPluginClassPath Field
	 * 
	 */
	public void setCustomPluginClassPath(String value) {
		setField(CUSTOM_PLUGIN_CLASS_PATH, value);
	}

	/**
	 * Returns IsGlobal Field
	 * 
	 */
	public Boolean getIsGlobal() {
		return (Boolean) getField(IS_GLOBAL);
	}

	/**
	 * Sets IsGlobal Field
	 * 
	 */
	public void setIsGlobal(Boolean value) {
		setField(IS_GLOBAL, value);
	}



}
