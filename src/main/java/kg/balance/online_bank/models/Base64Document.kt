/*
 * Pairs encoded document content with a string type code, and the factories set that code for each
 * document kind.
 */
package kg.balance.online_bank.models

class Base64Document(val type: String, val data: String) {
  companion object {
    /**
     * Each factory sets a distinct code from "0" to "5" and passes the data through as given, so
     * callers never write the code by hand.
     */
    fun getPassportFront(passportFront: String): Base64Document {
      return Base64Document(type = "0", data = passportFront)
    }

    fun getPassportBack(passportBack: String): Base64Document {
      return Base64Document(type = "1", data = passportBack)
    }

    fun getPatentFront(patentFront: String): Base64Document {
      return Base64Document(type = "2", data = patentFront)
    }

    fun getPatentBack(patentBack: String): Base64Document {
      return Base64Document(type = "3", data = patentBack)
    }

    fun getIncomeStatement(salaryReference: String): Base64Document {
      return Base64Document(type = "4", data = salaryReference)
    }

    fun getReceiptPatent(patentReceipt: String): Base64Document {
      return Base64Document(type = "5", data = patentReceipt)
    }
  }
}
