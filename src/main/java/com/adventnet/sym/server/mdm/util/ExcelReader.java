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
	 * Reads only the first sheet of an .xls workbook, one list per row. On any error it returns
	 * the rows read so far, never null.
	 */
	public List getSheetDataCollection(String fileName){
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
					if (myCell.getCellType().equals(CellType.NUMERIC))
					{
						Double cellValue = myCell.getNumericCellValue();
						// Numeric cells are truncated to int; for example, 3.7 becomes 3.
						cellStoreVector.add(cellValue.intValue());
					}
					else
					{
						// Any non-numeric cell is read as a string. A cell that holds no string
						// throws and ends the read.
						cellStoreVector.add(myCell.getStringCellValue());
					}	
				}	
				cellVectorHolder.add(cellStoreVector);			
			}
		}
		catch (Exception e) {
				e.printStackTrace();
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
