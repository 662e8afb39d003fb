package com.core.servlet;

import com.jaltatec.eai.EAI;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands each request to the object "EAIWebService": to its method named by the init parameter
 * "method" (doCtrlService or doWebService).
 */
public class EAIWebServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * service is overridden rather than doGet or doPost, so every HTTP method goes to the same
	 * object method. A missing init parameter passes a null method name.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			EAI.DAL.IOM("EAIWebService", getInitParameter("method"), request, response, this, null);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
