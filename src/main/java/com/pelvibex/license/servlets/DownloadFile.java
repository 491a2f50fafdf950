/*
 * Streams a file back to the client as an octet stream. doPost builds the path from the ifn
 * parameter under the web application's invoice_images folder, or under the directory given by the
 * path parameter when present. returnFile then copies that file to the response in 4096-byte
 * chunks. Any failure while opening or copying is reported as a ServletException.
 */
package com.pelvibex.license.servlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DownloadFile extends HttpServlet{
     /**
      * The input is closed in finally whether or not copying fails; the output stays open for the
      * caller to flush and close.
      */
     public static void returnFile(String path, OutputStream out)
    throws FileNotFoundException, IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        catch (IOException e) {
            throw e;
        }
        finally {
            if (in != null) in.close();
        }
    }
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
                  HttpSession session = request.getSession(false);


                  String fileName = request.getParameter("ifn");
                  String attfileName = request.getParameter("path");
                  ServletOutputStream out = response.getOutputStream();
                  InputStream in = null;
                  try {

                        response.setContentType("application/octet-stream");
                        // With ifn=a.png and no path parameter this gives the webapp root plus
                        // invoice_images/a.png; with path=/data it gives /data/a.png.
                        if(attfileName == null)
                                    fileName = getServletContext().getRealPath("")
                                                + File.separator + "invoice_images" +
                                                File.separator + fileName;
                        else {
                                    fileName = attfileName + File.separator + fileName;
                                     System.out.println("Path " +fileName);
                                        }
                        DownloadFile.returnFile(fileName, out);
                  }
                  catch (Exception e) {
                          e.printStackTrace();
                          throw new ServletException("Could not find File");
                  }

                  out.flush();
                  out.close();



          }
}
