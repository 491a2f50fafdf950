/*
 * Receives a multipart upload, stores it under the web application's invoice_images folder, and
 * redirects the browser to a follow-up page. For pageurl createAttach the file is moved to the
 * attachments folder, and the redirect goes to updateNote.jsp with the file name and entity
 * details. Any other pageurl redirects to create.jsp with the file name and the order id. The
 * configured web server base URL is prefixed to either target.
 */
package com.pelvibex.license.servlets;

import com.pelvibex.license.beans.Configurations;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploadNewList extends HttpServlet{
   
         public void init(ServletConfig config) throws ServletException {
        super.init(config);
      
    }
//To handle post requests
public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
       Configurations cfg = Configurations.getInstance();
        String sdDir = getServletContext().getRealPath("");

        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        
        // Constructing this parses the request and writes the upload to disk before any check
        // below, with the size limit set to Integer.MAX_VALUE.
        MultipartRequest multi =
                new MultipartRequest(request,sdDir+File.separator+"invoice_images",
                                                 Integer.MAX_VALUE);
        response.setHeader("Cache-Control","no-store");
 try {           
            Enumeration files = multi.getFileNames();

            // Only the first file field is used. An empty field leaves getFile null, which prints
            // a message with a back link instead of redirecting.
            String inputName = files.hasMoreElements() ? (String)files.nextElement() : null;
            File uploaded = (inputName == null) ? null : multi.getFile(inputName);
            if (uploaded == null) {
                out.println("<H2>The " + " File" + " Field is left blank</H2>");
                out.println("<a href='javascript:history.go(-1)'>Click Here</a>to go back to previous page & Choose a "
                            + " File" + " to Upload");
                return;
            }
            
       
            String name = uploaded.getName();
            String pageUrl = multi.getParameter("pageurl");
            String lineRedirect ;
            // A missing pageurl makes equals throw, and the catch wraps that in a
            // ServletException.
            if (pageUrl.equals("createAttach") ){
                        File file = new File(sdDir+File.separator+"invoice_images"+File.separator+name);
                        file.renameTo(new File(sdDir+File.separator+"attachments"+File.separator+name));
                        String entity = multi.getParameter("entity");
                        String entityId = multi.getParameter("entityid");
                        lineRedirect = "updateNote.jsp?pageurl=";  
                        lineRedirect = lineRedirect + pageUrl +"&title="+URLEncoder.encode(name, "UTF-8");
                        // String.valueOf turns a missing entity or entityid into the text null
                        // before encoding.
                        lineRedirect = lineRedirect +"&entityid="+URLEncoder.encode(String.valueOf(entityId), "UTF-8")+ "&entity="+URLEncoder.encode(String.valueOf(entity), "UTF-8") ;                  
                        
                     }  
            else{
                         // A non-integer orderid throws NumberFormatException, which also surfaces
                         // as a ServletException.
                         int orderId = Integer.parseInt(multi.getParameter("orderid"));
                         lineRedirect = "create.jsp?pageurl=";   
                         lineRedirect = lineRedirect + pageUrl + "&ifn=" + URLEncoder.encode(name, "UTF-8");
                         lineRedirect = lineRedirect + "&orderid=" + orderId ;
                 }
              
            response.sendRedirect(cfg.getWebServerBaseUrl()+lineRedirect);
            }catch (Exception ex){
                throw new ServletException(ex);
            }


}
}
