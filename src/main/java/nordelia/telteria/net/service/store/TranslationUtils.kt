/*
 * Turns English server and network error text into Arabic messages for the user by matching
 * substrings. getErrorObject runs getErrorTranslation over the fields of an ErrorResponse, writes
 * the results back into that object, and joins them into one toast string. Rate-limit text goes
 * through returnErrorWithTime, which uses getNumber to copy the wait time into the Arabic message.
 * The object keeps no state of its own.
 */
package nordelia.telteria.net.service.store

import java.util.regex.Pattern

import nordelia.telteria.net.service.store.response.ErrorResponse

object TranslationUtils {
    /**
     * The checks run in order and the first match wins, so order matters. The long two-line "No
     * Internet Connection" text must come before the shorter check at 22, or it would get the
     * short message. Checks from the hostname one onward ignore case, while the earlier ones do
     * not. Text that matches nothing, including an empty string, is returned unchanged.
     */
    fun getErrorTranslation(error: String): String
    {
        if (error.contains("Invalid phone provided"))
            return "رقم الهاتف خاطئ"
        else if(error.contains("Invalid username and password combination"))
            return "خطأ في البريد الإلكتروني/رقم الهاتف أو كلمة المرور"
        else if(error.contains("Failed Validation"))
            return  "خطأ في البيانات"
        else if(error.contains("A record matching the input was found"))
            return  "هذا الرقم لديه حساب في تطبيق نبض"
        else if(error.contains("No Internet Connection\n" +
                    "Make sure your device is connected to the internet."))
                return "لا يوجد اتصال إنترنت \n تأكد من اتصال جهازك بالإنترنت."
        else if(error.contains("Unable to resolve host") || error.contains("No Internet Connection"))
            return  "لا يوجد اتصال بالإنترنت"
        else if(error.contains("SMSGateway Error (3)"))
            return "لقد حدث خطأ.\n" +
                    "الرجاء المحاولة لاحقاً"
        else if (error.contains("Invalid password provided"))
            return "كلمة المرور الحالية غير صحيحة"
        else if (error.contains("Password updated successfully."))
            return "تم تغيير كلمة المرور بنجاح"
        else if(error.contains("cannot activate your account. plz verify that token has not expired"))
            return "لقد تمّ تفعيل هذا الحساب مسبقاً. الرجاء تسجيل الدخول"
        else if(error.contains("Cannot activate your account.Please verify that your token is not expired and is valid!"))
            return "لقد تمّ تفعيل هذا الحساب مسبقاً. الرجاء تسجيل الدخول"
        else if(error.contains("Verification code is expired!"))
            return "لقد انتهت صلاحية رمز التأكيد هذا. الرجاء طلب رمز جديد"
        else if(error.contains("Verification code is expired!"))
            return "لقد انتهت صلاحية رمز التأكيد هذا. الرجاء طلب رمز جديد"
        else if(error.contains("Verification code is invalid!"))
            return "رمز التأكيد خاطئ"
        else if(error.contains("is not a valid hostname for the",ignoreCase = true))
            return "البريد الالكتروني خاطئ"
        else if(error.contains("The input appears to be a DNS hostname but cannot match TLD",ignoreCase = true))
            return "البريد الالكتروني خاطئ"
        else if(error.contains("The input is not a valid email address",ignoreCase = true))
            return "البريد الالكتروني خاطئ"
        else if(error.contains("Connection reset",ignoreCase = true))
            return "لا يوجد اتصال بالإنترنت"
        else if(error.contains("The input appears to be a local network name but local network names are not allowed",ignoreCase = true))
            return "البريد الالكتروني خاطئ"
        else if(error.contains("Too many requests! please try again in",ignoreCase = true))
            // This text carries a wait time, so it is built by returnErrorWithTime instead of
            // being a fixed string.
            return returnErrorWithTime(error)
        else if(error.contains("Invalid account token!",ignoreCase = true))
            return "لقد تم استخدام هذا الرابط من قبل. الرجاء طلب اعادة تعيين كلمة المرور من جديد"
        else if(error.contains("Link is expired",ignoreCase = true))
            return "لقد انتهت صلاحية هذا الرابط. الرجاء طلب اعادة تعيين كلمة المرور من جديد"
        else if(error.contains("Account not found",ignoreCase = true))
            return "الحساب غير موجود على تطبيق نبض!"
        else
            return error
    }

    /**
     * This changes message and detail on the passed object itself. Only detail and the validation
     * messages go into the returned toast, so a translated message alone gives "". Each validation
     * line is prefixed with "\n", so with a null detail and one validation message the toast
     * starts with a newline.
     */
    fun getErrorObject(error : ErrorResponse): String {
        var toastMessage = ""
        if(error.message!= null)
            error.message = getErrorTranslation(error.message!!)
        if(error.detail!= null){
            error.detail = getErrorTranslation(error.detail!!)
            toastMessage+=error.detail
        }
        if (error.validationMessages!= null){
            val listOfValidation = error.validationMessages!!.validationMessages
            for (messageValidation in listOfValidation)
                // These four property names all produce the same invalid-email line, whatever
                // their message text says.
                if(messageValidation.property.contains("hostnameLocalNameNotAllowed") ||
                    messageValidation.property.contains("emailAddressInvalidHostname") ||
                    messageValidation.property.contains("hostnameInvalidHostname") ||
                    messageValidation.property.contains("hostnameUnknownTld"))
                    toastMessage+="\n"+"البريد الإلكتروني خاطئ"
                else
                    toastMessage+="\n"+getErrorTranslation(messageValidation.message)
        }
        return toastMessage
    }

    /**
     * Returns the first run of digits, with an optional leading minus, or "" if the text has none.
     * The loop returns on its first match, so it acts as a single if. For example, "try again in
     * 30 seconds" gives "30".
     */
    fun getNumber(text: String): String {
        var number = ""
        val p = Pattern.compile("-?\\d+")
        val m = p.matcher(text)
        while (m.find()) {
            number = m.group()
            return number
        }
        return number
    }

    /**
     * "seconds" is checked before "minutes", and only these plural words are matched. Any other
     * text gets the hour wording. For example, "please try again in 5 minutes" gives "5" with the
     * minute word.
     */
    fun returnErrorWithTime(error:String): String {
        if(error.contains("seconds",ignoreCase = true))
            return  "تجاوزت الحد المسموح به، الرجاء المحاولة بعد "+
                    getNumber(error)+
                    " ثانية "
        else if(error.contains("minutes",ignoreCase = true))
            return  "تجاوزت الحد المسموح به، الرجاء المحاولة بعد "+
                    getNumber(error)+
                    " دقيقة "
        else
            return  "تجاوزت الحد المسموح به، الرجاء المحاولة بعد "+
                    getNumber(error)+
                    " ساعة "
    }

}
