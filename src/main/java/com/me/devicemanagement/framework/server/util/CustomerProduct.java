/*
 * Reports which product edition the server runs by checking the codes from
 * EMSProductUtil.getEMSProductCode, and each method fetches that list again on every call. isPMP
 * also consults the show_only_patch parameter from the database.
 */
package com.me.devicemanagement.framework.server.util;

import java.util.ArrayList;

public class CustomerProduct {
	
	/**
	 * True when the code list holds any of DCEE, DCMSP, DCODEE or DCODMSP.
	 */
	public static boolean isDC(){
		ArrayList<String> productCodeList = EMSProductUtil.getEMSProductCode();
		
		return(!productCodeList.isEmpty() && productCodeList.contains("DCEE") || productCodeList.contains("DCMSP") || productCodeList.contains("DCODEE") || productCodeList.contains("DCODMSP"));
	}
	
	/**
	 * True when the list holds any of MDMP, MDMPMSP, MDMODEE or MDMODMSP.
	 */
	public static boolean isMDMP(){
		ArrayList<String> productCodeList=EMSProductUtil.getEMSProductCode();
		return (!productCodeList.isEmpty() && (productCodeList.contains("MDMP")|| productCodeList.contains("MDMPMSP"))|| productCodeList.contains("MDMODEE")|| productCodeList.contains("MDMODMSP"));
	}
	
	/**
	 * True for the PMP code, or when show_only_patch is the string true, whatever other codes are
	 * present.
	 */
	public static boolean isPMP() {
		String show_only_patch= SyMUtil.getSyMParameterFromDB("show_only_patch");
		ArrayList<String> productCodeList=EMSProductUtil.getEMSProductCode();
		return (!productCodeList.isEmpty() && productCodeList.contains("PMP"))||(show_only_patch!=null&&show_only_patch.equals("true"));
	}

	/**
	 * Gives the same result as isPMP.
	 */
	public static boolean isPMPProduct() {
		return isPMP();
	}

	/**
	 * True for VMP or VMPODEE; the next four methods follow the same pattern with their own code
	 * and its ODEE form.
	 */
	public static boolean isVMPProduct() {
		ArrayList<String> productCodeList = EMSProductUtil.getEMSProductCode();
		return (!productCodeList.isEmpty() && productCodeList.contains("VMP") || productCodeList.contains("VMPODEE")); //No I18N
	}

	public static boolean isDCPProduct() {
		ArrayList<String> productCodeList = EMSProductUtil.getEMSProductCode();
		return (!productCodeList.isEmpty() && productCodeList.contains("DCP") || productCodeList.contains("DCPODEE"));
	}

	public static boolean isACPProduct() {
		ArrayList<String> productCodeList = EMSProductUtil.getEMSProductCode();
		return (!productCodeList.isEmpty() && productCodeList.contains("ACP") || productCodeList.contains("ACPODEE"));
	}

	public static boolean isDLPProduct() {
		ArrayList<String> productCodeList = EMSProductUtil.getEMSProductCode();
		return (!productCodeList.isEmpty() && productCodeList.contains("DLP") || productCodeList.contains("DLPODEE"));
	}

	public static boolean isUESProduct() {
		ArrayList<String> productCodeList = EMSProductUtil.getEMSProductCode();
		return (!productCodeList.isEmpty() && productCodeList.contains("UES") || productCodeList.contains("UESODEE"));
	}
	
	/**
	 * DCEE and DCMSP count here as well as the MDM codes, so a DC edition also answers true.
	 */
	public static boolean isMDM(){
		ArrayList<String> productCodeList=EMSProductUtil.getEMSProductCode();
		return(!productCodeList.isEmpty() && productCodeList.contains("DCEE") || productCodeList.contains("DCMSP") || productCodeList.contains("MDMP") || productCodeList.contains("MDMODEE")|| productCodeList.contains("MDMODMSP"));
	}	
	
	public static boolean isOSDProduct() {
		ArrayList<String> productCodeList = EMSProductUtil.getEMSProductCode();
		return(!productCodeList.isEmpty() && productCodeList.contains("OSD"));
	}

	/**
	 * Checks for the BMP code.
	 */
	public static boolean isBSPProduct()
	{

		ArrayList<String> productCodeList = EMSProductUtil.getEMSProductCode();
		return (!productCodeList.isEmpty() && productCodeList.contains("BMP"));
	}

	public static boolean isRAP()
	{
		ArrayList<String> productCodeList = EMSProductUtil.getEMSProductCode();

		return !productCodeList.isEmpty() && productCodeList.contains("RAP");
	}

}
