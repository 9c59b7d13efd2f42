/*
 * Serves a customer's rebranded logo images as HTTP responses. Each method resolves a logo path,
 * prefixes it with the client data parent directory, reads the file bytes, decodes them with a
 * size bound, and re-encodes the image into an in-memory buffer returned in a 200 response.
 * Failures are logged and rethrown as APIException.
 */
package com.me.ems.framework.common.api.v1.service;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.util.ImageIOUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.core.CustomerUtil;
import com.me.ems.framework.common.core.utils.CustomerUtilInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.ws.rs.core.Response;

public class RebrandSerice {
	/**
	 * Obtained once per instance from the factory; only the agent-logo method uses it.
	 */
	CustomerUtilInterface customerUtil=ApiFactoryProvider.getCustomerUtil();
	private static final Logger LOGGER = Logger.getLogger(RebrandSerice.class.getName());

	public Response getRebrandImage(final Long customerID) throws APIException
	{
		try
		{
			try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) 
			{
				// Whether the customer's logo is rebranded decides which logo path is resolved.
				final boolean customIconEnable=  new CustomerUtil().isCustomerLogoRebranded(customerID);
				String imagePath=CustomerInfoUtil.getInstance().getCustomerLogoPathforWbCl(customIconEnable, customerID);
				// The resolved path is appended directly to the parent directory, with no
				// separator added.
				imagePath= DCMetaDataUtil.getInstance().getClientDataParentDir() + imagePath;
				BufferedImage readImage = ImageIOUtil.getBufferedImage(ApiFactoryProvider.getFileAccessAPI().readFileContentAsArray(imagePath), Optional.of(DC_LOGO_DIMENSION), Optional.empty());
				ImageIO.write(readImage, "png", outputStream);
				byte[] bytes = outputStream.toByteArray();
				return Response.ok(bytes).build();
			}
	
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while reading the rebrand image", e);
			// Any failure, including an unreadable file, surfaces as GENERIC0005 carrying only the
			// cause's message; the stack trace stays in the log.
			throw new APIException("GENERIC0005",e.getMessage());
		}
	}
	
	public Response getRebrandAgentImage(final Long customerID) throws APIException
	{
		try
		{
			try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) 
			{
				// The path must be stored as a String under rebrandedAgentLogo; any other type
				// fails the cast and is reported through the catch below.
				String imagePath=(String) customerUtil.getAgentLogoDetails(customerID).get("rebrandedAgentLogo");
				imagePath= DCMetaDataUtil.getInstance().getClientDataParentDir() + imagePath;
				BufferedImage readImage = ImageIOUtil.getBufferedImage(ApiFactoryProvider.getFileAccessAPI().readFileContentAsArray(imagePath), Optional.of(AGENT_LOGO_DIMENSION), Optional.empty());
				ImageIO.write(readImage, "gif", outputStream);
				byte[] bytes = outputStream.toByteArray();
				return Response.ok(bytes).build();
			}
	
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while reading the rebrand agent image", e);
			throw new APIException("GENERIC0005",e.getMessage());
		}
		
	}
	private static final Long DC_LOGO_DIMENSION= 40000L;
	private static final Long AGENT_LOGO_DIMENSION= 2500L;
}
