package com.adventnet.sym.server.mdm.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellType;

public class ExcelReader {
	/**
	 * Reads only the first sheet of an .xls workbook, one list per row. A file that cannot be read
	 * as a workbook, or a cell that holds no number, boolean or string, throws.
	 */
	public List getSheetDataCollection(String fileName) throws Exception {
		List cellVectorHolder = new ArrayList();
		InputStream myInput = null;
			try {
			myInput = ApiFactoryProvider.getFileAccessAPI().readFile(fileName);
			POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
			HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);  
			HSSFSheet mySheet = myWorkBook.getSheetAt(0);
			Iterator rowIter = mySheet.rowIterator();
			while (rowIter.hasNext()) {
				HSSFRow myRow = (HSSFRow) rowIter.next();
				// POI's cell iterator skips undefined cells, so list positions can differ from
				// column positions.
				Iterator cellIter = myRow.cellIterator();
				List cellStoreVector=new ArrayList();				
				while (cellIter.hasNext()) {
					HSSFCell myCell = (HSSFCell) cellIter.next();
					// A formula cell is read as the value of its last calculation.
					CellType cellType = myCell.getCellType().equals(CellType.FORMULA) ? myCell.getCachedFormulaResultType() : myCell.getCellType();
					if (cellType.equals(CellType.NUMERIC))
					{
						Double cellValue = myCell.getNumericCellValue();
						// Numeric cells are truncated to int; for example, 3.7 becomes 3.
						cellStoreVector.add(cellValue.intValue());
					}
					else if (cellType.equals(CellType.BOOLEAN))
					{
						cellStoreVector.add(String.valueOf(myCell.getBooleanCellValue()));
					}
					else
					{
						// Any other cell is read as a string; an error cell throws.
						cellStoreVector.add(myCell.getStringCellValue());
					}	
				}	
				cellVectorHolder.add(cellStoreVector);			
			}
		}
		finally
		{
			try {
				if(myInput != null)
					myInput.close();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return cellVectorHolder;
	}

}
