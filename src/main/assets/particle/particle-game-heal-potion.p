{"color":"2ecc71c0","size":96}
